/*
 * Gives PictureJsBridge the activity and the OfflinePhoto class; all bridge behaviour is
 * inherited.
 */
package com.eldero.android.product.base.offlineDownLoad.model;

import android.app.Activity;

import com.eldero.android.product.base.offlineDownLoad.activity.OfflinePhoto;
import com.eldero.android.product.base.picture.PictureJsBridge;

/**
 * 离线文章页面中图片点击（window.methods.getUrl）打开离线图片浏览 OfflinePhoto。
 */
public class OfflineJsInterface extends PictureJsBridge {

    public OfflineJsInterface(Activity activity) {
        super(activity, OfflinePhoto.class);
    }
}
