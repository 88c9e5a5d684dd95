/*
 * Represents one node of the shelf tree as serializable string fields, which ShelfDataManager
 * fills from the ebookcates response and stores through ShelfDbHelper. Each node links to its
 * parent by parId. The paired accessors read and write one field, so setting the download status
 * under either name changes both.
 */
package com.eldero.android.product.base.reader.model.entity;

import java.io.Serializable;

/**
 * 书架条目：分类（type "0"）或图书（type "1"），按 parId 组成树。
 * 书架代码用 getId()/getDownloadState()，详情页用 getResourceId()/getDownloadStatus()，两组名字是同一个值。
 */
public class ShelfEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String id = "";
    /**
     * The default "0" matches the fallback ShelfDataManager uses when a record has no parid key.
     */
    private String parId = "0";
    private String name = "";
    private String type = "";
    //所在层级的标题（父分类名）
    private String categoryName = "";
    private String imageUrl = "";
    private String version = "";
    /**
     * ShelfDataManager's parser does not fill this field; it sets only version.
     */
    private String localVersion = "";
    //"0" 未下载/失败，"1" 已下载，"2" 正在下载
    private String downloadState = "0";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Alias of getId with no matching setter; there is no separate resource id field.
     */
    public String getResourceId() {
        return id;
    }

    public String getParId() {
        return parId;
    }

    public void setParId(String parId) {
        this.parId = parId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(String localVersion) {
        this.localVersion = localVersion;
    }

    public String getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    public String getDownloadStatus() {
        return downloadState;
    }

    /**
     * Writes the same field as setDownloadState.
     */
    public void setDownloadStatus(String downloadStatus) {
        this.downloadState = downloadStatus;
    }
}
