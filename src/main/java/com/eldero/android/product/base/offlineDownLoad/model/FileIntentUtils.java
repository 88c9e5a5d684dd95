/*
 * Builds ACTION_VIEW intents that pass a local file to an installed app that handles its MIME
 * type. Each public method only chooses the type.
 */
package com.eldero.android.product.base.offlineDownLoad.model;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 用系统中的应用打开离线文章的附件。
 */
public class FileIntentUtils {

    private static Intent viewIntent(File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows the intent to be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The data is a file: scheme Uri built directly from the path.
        intent.setDataAndType(Uri.fromFile(file), type);
        return intent;
    }

    public static Intent getExcelFileIntent(File file) {
        return viewIntent(file, "application/vnd.ms-excel");
    }

    public static Intent getWordFileIntent(File file) {
        return viewIntent(file, "application/msword");
    }

    public static Intent getPptFileIntent(File file) {
        return viewIntent(file, "application/vnd.ms-powerpoint");
    }

    public static Intent getPdfFileIntent(File file) {
        return viewIntent(file, "application/pdf");
    }

    public static Intent getVideoFileIntent(File file) {
        return viewIntent(file, "video/*");
    }
}
