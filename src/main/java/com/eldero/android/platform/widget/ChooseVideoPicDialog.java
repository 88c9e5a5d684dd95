/*
 * Three-option version that combines photo capture, the album multi-selector and a pick from the
 * device video library, each with its own request code in the 2011–2013 range.
 */
package com.eldero.android.platform.widget;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import java.io.File;

/**
 * 选择图片或视频：拍照、相册多选图片、选视频文件
 */
public class ChooseVideoPicDialog extends ChooseBaseDialog {

    public static final int ALBUM_REQUEST_CODE = 2011;
    public static final int CAMERA_REQUEST_CODE = 2012;
    public static final int FILE_REQUEST_CODE = 2013;
    /**
     * Separate from ChooseImageDialog.cameraFile; only this dialog's camera option sets it.
     */
    public static File cameraFile;

    public ChooseVideoPicDialog(Activity activity, CordovaPlugin plugin, CordovaInterface cordova) {
        super(activity, plugin, cordova, "拍照", "从相册选择图片", "选择视频");
    }

    @Override
    protected void onItem(int index) {
        if (index == 0) {
            cameraFile = takePicture(CAMERA_REQUEST_CODE);
        } else if (index == 1) {
            start(new Intent(activity, MultiImageSelectorActivity.class), ALBUM_REQUEST_CODE);
        } else {
            // Any index other than 0 and 1, in practice the third label, picks a video.
            start(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), FILE_REQUEST_CODE);
        }
    }
}
