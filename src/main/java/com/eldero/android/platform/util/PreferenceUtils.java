/*
 * Reads and writes one private SharedPreferences file through prefs(). put picks the typed setter
 * from the value's runtime class; any other type, such as Double or a custom object, is stored as
 * its toString text, and null is stored as a null string. get picks the typed getter from the
 * class of defaultValue. The paired aliases all go straight to get and put. Each write is
 * committed synchronously.
 */
package com.eldero.android.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置读写：所有方法（以及 SharedPrefsUtil、CityStore）用同一个文件。
 * 取值的类型由默认值决定，存值的类型由值本身决定。
 */
public class PreferenceUtils {

    public static final String FILE_NAME = "share_data";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A Double 1.5 is stored as the string "1.5", and reading it back with a Double
            // default returns the String "1.5". Reading a key with a default of another stored
            // type makes SharedPreferences throw ClassCastException.
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit blocks until the write is on disk; its boolean result is ignored.
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null default goes to the string lookup and returns null for a missing key.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static Object getPreference(Context context, String key, Object defaultValue) {
        return get(context, key, defaultValue);
    }

    public static void setPreference(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static Object getParam(Context context, String key, Object defaultValue) {
        return get(context, key, defaultValue);
    }

    public static void setParam(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
