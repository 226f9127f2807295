/*
 * Stores and reads string and long values by key in one private preferences file.
 */
package com.tallavik.android.synapsesdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file on SynapseSDK.AppContext (sign-in records and their times).
 */
public class SynapseSharedPrefHelper {
    private static final String PREFS_NAME = "SynapseSharedPrefHelper";

    /**
     * The file is looked up on each call, so SynapseSDK.AppContext must be set before any method
     * here runs.
     */
    private static SharedPreferences prefs() {
        return SynapseSDK.AppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(String key, String value) {
        // commit writes synchronously, so the value is on disk when the method returns.
        prefs().edit().putString(key, value).commit();
    }

    public static void saveData(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public static String getStringData(String key) {
        return prefs().getString(key, null);
    }

    /**
     * 0 when the key is absent.
     */
    public static long getLongData(String key) {
        // A stored 0 and a missing key read back the same.
        return prefs().getLong(key, 0);
    }

    public static void deleteData(String key) {
        prefs().edit().remove(key).commit();
    }
}
