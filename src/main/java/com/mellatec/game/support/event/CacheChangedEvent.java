package com.mellatec.game.support.event;

/**
 * 最近玩过的游戏有变化
 */
public class CacheChangedEvent {
}
