/*
 * Builds a view intent for a local file, typed as PDF when the name ends in .pdf in any letter
 * case and as a wildcard otherwise, so the system offers matching apps.
 */
package com.eldero.android.product.base.reader.model;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 用系统中能打开该类型文件的应用打开本地文件
 */
public class OpenFileUtil {

    public static Intent getOpenIntent(File file) {
        // 书架的图书都保存为 .pdf
        String type = file.getName().toLowerCase().endsWith(".pdf") ? "application/pdf" : "*/*";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The new-task flag lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        return intent;
    }
}
