/*
 * Reports the device's OS name, OS release, default locale and preferred CPU ABI.
 */
package com.tallavik.android.synapsesdk;

import android.os.Build;

import java.util.Locale;

/**
 * Device facts sent with a feedback report.
 */
public class SystemInfo {

    public static String GetOsName() {
        return "Android";
    }

    public static String GetOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String GetLocale() {
        return Locale.getDefault().toString();
    }

    public static String GetArchitecture() {
        // SUPPORTED_ABIS lists ABIs in order of preference; when the list is empty, the JVM's
        // os.arch property is used instead.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : System.getProperty("os.arch");
    }
}
