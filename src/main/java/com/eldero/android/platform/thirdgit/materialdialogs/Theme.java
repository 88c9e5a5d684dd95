/*
 * Dialog theme; MaterialDialog maps DARK to a dark system theme, anything else to light.
 */
package com.eldero.android.platform.thirdgit.materialdialogs;

/**
 * 对话框主题
 */
public enum Theme {
    LIGHT, DARK
}
