/*
 * Holds one gift package. The id, title and content have getters and setters, while the
 * description can only be set, because no getter returns it.
 */
package com.nortavo.platform.model;

/**
 * 礼包
 */
public final class GiftModel {

    /**
     * 礼包ID
     */
    private int id;
    /**
     * 礼包名称
     */
    private String title;
    /**
     * 礼包内容
     */
    private String content;
    /**
     * 礼包说明
     */
    private String descr;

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
     * Write-only: nothing in this class reads the stored description.
     */
    public final void setDescr(String descr) {
        this.descr = descr;
    }
}
