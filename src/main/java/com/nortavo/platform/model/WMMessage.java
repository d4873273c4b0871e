/*
 * Bean for one message with an id, title, content, read flag and add time; fields are set and read
 * through final accessors.
 */
package com.nortavo.platform.model;

/**
 * 消息
 */
public final class WMMessage {

    /**
     * 消息ID
     */
    private int id;
    /**
     * 消息标题
     */
    private String title;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 是否已读
     */
    private int hasRead;

    /**
     * 添加时间
     */
    private String addTime;

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    /**
     * The read flag is an int, not a boolean; the values it takes come from whoever sets it.
     */
    public final int getHasRead() {
        return hasRead;
    }

    public final void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    /**
     * addTime has a setter but no getter, so once it is set it cannot be read back through this
     * class.
     */
    public final void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
