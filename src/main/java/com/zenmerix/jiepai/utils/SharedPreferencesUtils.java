/*
 * Saves and reads int, boolean and string values by key in one private preferences file; every
 * call opens that file again through sp.
 */
package com.zenmerix.jiepai.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in one preferences file.
 */
public class SharedPreferencesUtils {
    private static final String NAME = "jiepai";

    /**
     * MODE_PRIVATE keeps the file to this app alone.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveIntData(Context context, String key, int value) {
        // apply writes to disk in the background, so a get right after sees the new value in
        // memory, but a crash before the write may lose it.
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getIntData(Context context, String key, int defValue) {
        // Returns defValue when the key is absent; a key stored under another type throws
        // ClassCastException.
        return sp(context).getInt(key, defValue);
    }

    public static void saveBooleanData(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanData(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void saveStringData(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getStringData(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }
}
