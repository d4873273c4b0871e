/*
 * Holds one float-panel menu entry filled through its setters. Some setter names differ from their
 * getters: setIcon and setImageUrl write the same field, setActivity fills activityName, and
 * setHasNew fills newCount.
 */
package com.nortavo.platform.model;

/**
 * 悬浮窗菜单项
 */
public final class ActivityItem {

    /**
     * 菜单ID
     */
    private int id;
    /**
     * 菜单名称
     */
    private String name;
    /**
     * 图标地址
     */
    private String imageUrl;
    /**
     * 网页地址
     */
    private String path;
    /**
     * 要打开的界面类名
     */
    private String activityName;
    /**
     * 未读数量
     */
    private int newCount;

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setIcon(String icon) {
        this.imageUrl = icon;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getActivityName() {
        return activityName;
    }

    public final void setActivity(String activity) {
        this.activityName = activity;
    }

    /** The server's item size: the menu grid sizes its items itself, so it is not kept. */
    public final void setWidth(int width) {
    }

    /**
     * Like setWidth, the value is dropped and nothing is stored.
     */
    public final void setHeight(int height) {
    }

    public final int getNewCount() {
        return newCount;
    }

    /**
     * The value is kept as the unread count, so getNewCount returns it unchanged rather than as a
     * yes or no flag.
     */
    public final void setHasNew(int hasNew) {
        this.newCount = hasNew;
    }
}
