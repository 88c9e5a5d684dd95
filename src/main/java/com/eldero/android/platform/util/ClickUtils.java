/*
 * Groups small UI helpers. A process-wide double-click filter is keyed on one static timestamp.
 * Keyboard hiding is reached through several instance methods that all go to hideKeyboard. There
 * is also a brightness read with a fallback and image decode options taken from BitmapUtils.
 */
package com.eldero.android.platform.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 点击相关工具：防连击、收起软键盘、屏幕亮度、图片解码参数
 */
public class ClickUtils {

    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /** 与上一次调用相隔不足 500ms 时返回 true */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        // lastClickTime is updated only on accepted clicks. With taps at 0, 300 and 600ms, the
        // second is rejected and the third accepted. A negative interval, from a clock set back,
        // counts as a new click.
        if (interval >= 0 && interval < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** 收起软键盘 */
    public void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token is used, which still closes the
            // keyboard for this window.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    /** 登录成功后收起软键盘 */
    public void afterLogin(Activity activity) {
        hideKeyboard(activity);
    }

    /** 返回键点击：收起软键盘 */
    public void onBackClick(Activity activity) {
        hideKeyboard(activity);
    }

    /** 系统屏幕亮度（0-255），读取失败时返回 255 */
    public static int getBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return 255;
        }
    }

    /** 解码本地图片的参数：按屏幕大小取采样率，避免大图占用过多内存 */
    public static BitmapFactory.Options getBitmapOptions(String path) {
        // Uses the fixed 1280px long-side target from BitmapUtils.
        return BitmapUtils.sampledOptions(path, BitmapUtils.MAX_SIDE);
    }
}
