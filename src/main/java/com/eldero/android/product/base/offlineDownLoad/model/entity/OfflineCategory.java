/*
 * Holds one offline category as read from offline_all or offline_my, or built from server JSON.
 * getCateId and getCateName return the same fields as getId and getName.
 */
package com.eldero.android.product.base.offlineDownLoad.model.entity;

import java.io.Serializable;

/**
 * 离线下载的分类（栏目）。分类 id 同时用作 cateId，名称同时用作 cateName。
 */
public class OfflineCategory implements Serializable {

    /**
     * The fields start as "" (or "0" for the update flag), so a new object has no nulls. A setter
     * can still store null, as OfflineDbHelper2 does when a column is NULL.
     */
    private String id = "";
    private String name = "";
    private String version = "";
    private String updateFlag = "0"; // "1" 有更新
    private String downloadDate = ""; // yyyy-MM-dd，空表示未下载
    private String selectFlag = ""; // "1" 已选择，"2" 未选择

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCateId() {
        return id;
    }

    public String getCateName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(String downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getSelectFlag() {
        return selectFlag;
    }

    public void setSelectFlag(String selectFlag) {
        this.selectFlag = selectFlag;
    }
}
