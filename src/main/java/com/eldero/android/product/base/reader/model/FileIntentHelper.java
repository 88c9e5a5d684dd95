/*
 * Hands the file straight to OpenFileUtil.getOpenIntent, so any change to how shelf books open
 * belongs there.
 */
package com.eldero.android.product.base.reader.model;

import android.content.Intent;

import java.io.File;

/**
 * 书架打开本地图书（与 OpenFileUtil.getOpenIntent 相同）
 */
public class FileIntentHelper {

    public static Intent getOpenFileIntent(File file) {
        return OpenFileUtil.getOpenIntent(file);
    }
}
