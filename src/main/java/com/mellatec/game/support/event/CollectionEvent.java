package com.mellatec.game.support.event;

import com.mellatec.game.model.GameItemBean;

/**
 * 收藏变化: type 1 删除, 2 添加
 */
public class CollectionEvent {
    public int type;
    public GameItemBean game;
}
