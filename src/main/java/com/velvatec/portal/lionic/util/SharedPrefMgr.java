/*
 * Thin static wrappers over SharedPreferences. Every call opens the private preferences file named
 * by the category and reads, writes or removes one key, so callers must use the same key and
 * category pair on both sides.
 */
package com.velvatec.portal.lionic.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a SharedPreferences file; the category is the file's name.
 */
public class SharedPrefMgr {

    private static SharedPreferences prefs(Context context, String category) {
        return context.getSharedPreferences(category, Context.MODE_PRIVATE);
    }

    /**
     * The overload is picked by the static type of the default: loading with 0 uses getInt, and
     * loading with 0L uses getLong. Reading a key under a different type than it was saved with
     * throws ClassCastException.
     */
    public static String loadSharedPref(Context context, String key, String defValue, String category) {
        return prefs(context, category).getString(key, defValue);
    }

    public static long loadSharedPref(Context context, String key, long defValue, String category) {
        return prefs(context, category).getLong(key, defValue);
    }

    public static int loadSharedPref(Context context, String key, int defValue, String category) {
        return prefs(context, category).getInt(key, defValue);
    }

    public static boolean loadSharedPref(Context context, String key, boolean defValue, String category) {
        return prefs(context, category).getBoolean(key, defValue);
    }

    public static void saveSharedPref(Context context, String key, String value, String category) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following load already sees the new value.
        prefs(context, category).edit().putString(key, value).apply();
    }

    public static void saveSharedPref(Context context, String key, long value, String category) {
        prefs(context, category).edit().putLong(key, value).apply();
    }

    public static void saveSharedPref(Context context, String key, int value, String category) {
        prefs(context, category).edit().putInt(key, value).apply();
    }

    public static void saveSharedPref(Context context, String key, boolean value, String category) {
        prefs(context, category).edit().putBoolean(key, value).apply();
    }

    public static void removeSharedPref(Context context, String key, String category) {
        prefs(context, category).edit().remove(key).apply();
    }
}
