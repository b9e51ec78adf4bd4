package com.mellatec.game.model;

/**
 * 导航项: width 为图标资源 id, height 为文字资源 id
 */
public class Size {

    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
