/*
 * Plain event with a single int state field and no behaviour.
 */
package com.mellatec.game.support.event;

/**
 * 游戏页面加载完成
 */
public class LoadingCompleteEvent {
    public int state;
}
