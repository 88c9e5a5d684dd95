/*
 * Passes both calls unchanged to PreferenceUtils, so the values share the same keys, file and type
 * rules.
 */
package com.eldero.android.platform.util;

import android.content.Context;

/**
 * 与 PreferenceUtils 读写同一个偏好文件
 */
public class SharedPrefsUtil {

    public static Object get(Context context, String key, Object defaultValue) {
        return PreferenceUtils.get(context, key, defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        PreferenceUtils.put(context, key, value);
    }
}
