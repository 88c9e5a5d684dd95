/*
 * Plain string holder for one book's detail record, which BookDownloader fills from the lowercase
 * JSON key of matching meaning. Every field starts as an empty string, so a getter returns ""
 * rather than null unless a setter was given null.
 */
package com.eldero.android.product.base.reader.model.entity;

/**
 * 图书详情（ebookdetail.do 的一条 resource）
 */
public class BookInfo {

    /**
     * Filled from the "resourceid" key of the detail response.
     */
    private String resourceId = "";
    private String name = "";
    private String author = "";
    /**
     * Kept as the server's text; no unit handling or numeric parsing happens here.
     */
    private String size = "";
    //毫秒时间戳
    private String time = "";
    private String profile = "";
    /**
     * imageUrl and bigImageUrl come from the "imageurl" and "bigimageurl" keys and are set
     * independently, so either may be empty while the other is set.
     */
    private String imageUrl = "";
    private String bigImageUrl = "";
    /**
     * Filled from the "downloadurl" key; nothing here checks that it is a valid address.
     */
    private String downloadUrl = "";

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
