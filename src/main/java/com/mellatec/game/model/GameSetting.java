/*
 * Plain holder of settings values with no logic. Seventeen fields are written through setters, and
 * five values can be read back: pageCount, mainAdInterval, mode, span and switchValue.
 */
package com.mellatec.game.model;

/**
 * 广告策略参数
 */
public class GameSetting {

    /**
     * Apart from pageCount, the fields from startTime to priority have setters but no getter in
     * this class, so nothing here reads them back.
     */
    private long startTime;
    private int type;
    private String title;
    private String subtitle;
    private String coverUrl;
    private String iconUrl;
    private int width;
    private int height;
    private long lastUpdate;
    private String language;
    private long duration;
    /**
     * The only field with both a setter and a getter.
     */
    private int pageCount;
    private int pageSize;
    private int pageIndex;
    private int retryCount;
    private int maxRetries;
    private int priority;
    /**
     * mainAdInterval, mode, span and switchValue have getters but no setter in this class, so
     * nothing here assigns them and they start at 0.
     */
    private long mainAdInterval;
    private int mode;
    private int span;
    private int switchValue;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getMainAdInterval() {
        return mainAdInterval;
    }

    public int getMode() {
        return mode;
    }

    public int getSpan() {
        return span;
    }

    public int getSwitchValue() {
        return switchValue;
    }
}
