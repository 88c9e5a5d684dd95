/*
 * Offers taking a photo or selecting several images in the in-app album screen, and launches each
 * through the base dialog's Cordova routing with its own request code.
 */
package com.eldero.android.platform.widget;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import java.io.File;

/**
 * 选择图片：拍照或从相册多选（相册结果的 "select_result" 为路径列表）
 */
public class ChooseImageDialog extends ChooseBaseDialog {

    public static final int ALBUM_REQUEST_CODE = 2001;
    public static final int CAMERA_REQUEST_CODE = 2002;
    /**
     * Static so the photo path outlives the dialog; it is set when the camera launches, must be
     * read by whoever handles CAMERA_REQUEST_CODE, and a later capture overwrites it.
     */
    public static File cameraFile;

    public ChooseImageDialog(Activity activity, CordovaPlugin plugin, CordovaInterface cordova) {
        super(activity, plugin, cordova, "拍照", "从相册选择");
    }

    @Override
    protected void onItem(int index) {
        if (index == 0) {
            cameraFile = takePicture(CAMERA_REQUEST_CODE);
        } else {
            start(new Intent(activity, MultiImageSelectorActivity.class), ALBUM_REQUEST_CODE);
        }
    }
}
