/*
 * Game entry filled from server JSON, with a getStatus of 1 marking it as a game row and a player
 * count chosen lazily on first read.
 */
package com.mellatec.game.model;

import java.util.Random;

/**
 * 游戏信息
 */
public class GameItemBean extends BaseItem {

    public String gameId;
    public String gameName;
    public String icon;
    public String desc;
    public String featureImage;
    public String mainImage;
    public String sourceUrl;
    public int maxPlayNum;
    public int minPlayNum;
    public String styleColor;
    // 评分 0..50
    public double rating;
    // 截图地址
    public String[] tags;
    // 0 可玩, 其他为已下架
    public int state;
    public int playNum;

    @Override
    public int getStatus() {
        return 1;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * 在线人数: 首次取 min 与 max 之间的随机数, 之后保持不变
     */
    public int getPlayNum() {
        if (playNum == 0 && maxPlayNum > minPlayNum) {
            // Inclusive range: min 100 and max 200 give 100 + nextInt(101), so 100..200. A result
            // of 0, possible only when min is 0, is not remembered, so the next call draws again.
            playNum = minPlayNum + new Random().nextInt(maxPlayNum - minPlayNum + 1);
        } else if (playNum == 0) {
            playNum = minPlayNum;
        }
        return playNum;
    }
}
