package com.mellatec.game.model;

/**
 * 列表项基类, status 为 1 时是游戏项
 */
public class BaseItem {

    public int getStatus() {
        return 0;
    }
}
