/*
 * Holds one article row of a category: its id, title, time, source and whether it has been read.
 */
package com.eldero.android.product.base.offlineDownLoad.model.entity;

import java.io.Serializable;

/**
 * 离线分类下的一条信息（文章）。
 */
public class OfflineInfo implements Serializable {

    /**
     * Defaults are "" and false; OfflineDbHelper2.getInfos fills every field from offline_info.
     */
    private String infoId = "";
    private String title = "";
    private String time = "";
    private String source = "";
    /**
     * Maps the isread column, where only 1 means true.
     */
    private boolean read = false;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
