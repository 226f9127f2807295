/*
 * Holds process-wide names and state: a preferences file name, cache keys, broadcast filter action
 * strings, and volatile flags plus cached account data that one thread can set and others read
 * without locking.
 */
package com.tallavik.cux.utils;

import com.tallavik.android.synapsesdk.UserDataV7;

public class Constants {
    public static String JENKINS_BUILD_NUMBER = "2.4.672";

    // whether to play the background video;
    public static boolean playVideo = true;

    //SSI
    public static volatile UserDataV7 cachedAccountData;
    public static volatile boolean ssi_enable = false;
    public static volatile boolean tfa_enable = false;
    public static volatile boolean dark_theme = false;
    public static String FILTER_USER_LOGGED_IN = "com.tallavik.cux.mkit.FILTER_USER_LOGGED_IN";
    public static String FILTER_USER_CREATED_ACCOUNT = "com.tallavik.cux.mkit.FILTER_USER_CREATED_ACCOUNT";
    public static String CACHE_KEY_MARKETING = "CACHE_KEY_MARKETING";
    /**
     * ConfigurationHelper opens its SharedPreferences file under this name.
     */
    public static String CACHE_KEY_MKIT_UI = "MKIT_CONFIG";
    public static String PENDING_REQUEST = "MKIT_PENDING_REQUEST";
}
