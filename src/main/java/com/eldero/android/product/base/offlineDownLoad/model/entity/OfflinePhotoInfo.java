/*
 * Holds the title and caption text of one offline picture. Both start empty, and the class has
 * only getters.
 */
package com.eldero.android.product.base.offlineDownLoad.model.entity;

/**
 * 离线图片浏览中单张图片的标题和说明。
 */
public class OfflinePhotoInfo {

    private String picTitle = "";
    private String picText = "";

    public String getPicTitle() {
        return picTitle;
    }

    public String getPicText() {
        return picText;
    }
}
