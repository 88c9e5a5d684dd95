/*
 * Keeps a process-wide, insertion-ordered set of city names. The set is loaded once from the
 * platform preferences when the singleton is first built, and the whole set is written back each
 * time a new name is added.
 */
package com.eldero.android.platform.util;

import android.content.SharedPreferences;

import com.eldero.android.platform.config.AppConfig;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 城市名单：保存服务端返回的城市名，存于平台偏好文件
 */
public class CityStore {

    private static final String KEY_CITIES = "citys";
    private static CityStore instance;

    private final Set<String> cities = new LinkedHashSet<String>();

    private CityStore() {
        // Without an application context the set starts empty, and later saves stay in memory
        // only.
        if (AppConfig.context != null) {
            cities.addAll(PreferenceUtils.prefs(AppConfig.context)
                    .getStringSet(KEY_CITIES, new LinkedHashSet<String>()));
        }
    }

    public static synchronized CityStore getInstance() {
        if (instance == null) {
            instance = new CityStore();
        }
        return instance;
    }

    public synchronized void saveCity(String cityName) {
        // Empty names and names already present are skipped without a write, since add returns
        // false for duplicates.
        if (StringUtils.isEmpty(cityName) || !cities.add(cityName)) {
            return;
        }
        if (AppConfig.context != null) {
            SharedPreferences.Editor editor = PreferenceUtils.prefs(AppConfig.context).edit();
            // A fresh copy is handed to the editor, so later changes to cities do not alter the
            // set given to the preferences.
            editor.putStringSet(KEY_CITIES, new LinkedHashSet<String>(cities));
            editor.commit();
        }
    }
}
