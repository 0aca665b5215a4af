/*
 * Static helpers that each create a new SharedPrefUtil on the fixed "preferences" file, then read
 * or write one value.
 */
package com.quarilia.sanyatourism;

import android.content.Context;

import com.quarilia.sanyatourism.happytour.utils.SharedPrefUtil;

/**
 * SharedPrefUtil 的静态用法
 */
public class PreferencesUtils {
    private static final String PREFERENCE_NAME = "preferences";

    public static int getInt(Context context, String key) {
        // Passes -1 as the default value when reading.
        return new SharedPrefUtil(context, PREFERENCE_NAME).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        new SharedPrefUtil(context, PREFERENCE_NAME).setInt(key, value);
    }

    public static void putInt(String key, int value) {
        // Overload for callers without a Context; it uses MyApp.getInstance() instead.
        putInt(MyApp.getInstance(), key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return new SharedPrefUtil(context, PREFERENCE_NAME).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        new SharedPrefUtil(context, PREFERENCE_NAME).setString(key, value);
    }
}
