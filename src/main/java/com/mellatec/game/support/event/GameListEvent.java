package com.mellatec.game.support.event;

import com.mellatec.game.model.GameItemBean;

import java.util.List;

/**
 * 游戏列表结果: type 1 首页, 2 更多; games 为 null 表示失败
 */
public class GameListEvent {
    public int type;
    public List<GameItemBean> games;
}
