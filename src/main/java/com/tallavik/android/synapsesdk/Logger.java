/*
 * Thin wrapper over android.util.Log; every method writes only while the enableLOG flag is true.
 */
package com.tallavik.android.synapsesdk;

import android.util.Log;

/**
 * SDK log wrapper; nothing is written while enableLOG is false (SynapseSDK.enableLog).
 */
public class Logger {
    /**
     * Read on every call, so a change takes effect at once for all later messages.
     */
    public static boolean enableLOG = false;

    public static void d(String tag, String message) {
        if (enableLOG) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (enableLOG) Log.i(tag, message);
    }

    /**
     * Logs under SynapseSDK.TAG.
     */
    public static void e(String message) {
        e(SynapseSDK.TAG, message);
    }

    public static void e(String tag, String message) {
        if (enableLOG) Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        if (enableLOG) Log.e(tag, message, error);
    }
}
