/*
 * Offers two video options, recording or picking from the device video library, and starts each
 * one with its own request code so the plugin can tell the results apart.
 */
package com.eldero.android.platform.widget;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * 选择视频：从本地选或现场录制（结果的 data 为视频 Uri）
 */
public class ChooseDialog extends ChooseBaseDialog {

    /**
     * These codes differ from the image dialogs' codes (2001–2002 and 2011–2013), so one plugin
     * can host all three dialogs.
     */
    public static final int REQUEST_CODE_PICK_VIDEO = 2021;
    public static final int REQUEST_CODE_RECORD_VIDEO = 2022;

    public ChooseDialog(Activity activity, CordovaPlugin plugin, CordovaInterface cordova) {
        super(activity, plugin, cordova, "录制视频", "从本地选择视频");
    }

    @Override
    protected void onItem(int index) {
        // Index 0 is the first label, recording; every other index picks from the library.
        if (index == 0) {
            start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE_RECORD_VIDEO);
        } else {
            start(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
                    REQUEST_CODE_PICK_VIDEO);
        }
    }
}
