/*
 * Converts between dp and px using the display density, rounding by adding 0.5 before truncating,
 * and reads the screen width. dp2px and dipToPx go to dip2px.
 */
package com.eldero.android.platform.util;

import android.content.Context;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example at density 3: 10.3dp gives 30.9 + 0.5 = 31.4, which truncates to 31px.
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    /** 屏幕宽度（px） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
