/*
 * Collects string keys, thresholds, numeric codes and file-name parts shared across this package
 * and the rest of the app. It has no behaviour of its own. Changing a key string changes which
 * stored value is found under it, so existing entries saved under the old string are no longer
 * found.
 */
package com.velvatec.portal.lionic.util;

public class Constants {
    public static final String SPFS_PORTAL_BRIDGE_MODE_BOO = "SpfsPortalBridgeMode";
    public static final String SPFS_BOX_SELECTED_SSN_STR = "SpfsBoxSelectedSSN";
    public static final String SPFS_BOX_ITEM_STR = "SpfsBoxItem";
    public static final String SPFS_LAST_UPDATE_TIME_LONG = "SpfsLastUpdateTime";
    public static final String SPFS_TRAFFIC_UPDATE_INT = "SpfsTrafficUpdate";
    public static final String SPFS_TRAFFIC_IDLE_INT = "SpfsTrafficIdle";
    public static final String SPFS_NEW_APP_IDS_STR = "SpfsNewAppIds";
    public static final String SPFS_CUR_AVC_SIG_VER_STR = "SpfsCurAvcSigVer";
    public static final String SPFS_CATEGORY = "SpfsCategory";
    public static final String ROOMDB_NAME_STR = "LCRoomDatabase";

    public static final long LAST_UPDATE_LIMIT = 60000L;

    public static final int DEVICE_THRESHOLD_ACTIVE = 90;
    public static final int API_THRESHOLD_FAILED = 100;
    public static final int TRAFFIC_THRESHOLD_UPDATE_TRAFFIC = 3;
    public static final int TRAFFIC_THRESHOLD_UPDATE_DEVICE = 60;
    public static final int TRAFFIC_THRESHOLD_IDLE = 15;

    /**
     * The QOS_ codes run consecutively from 0 to 5 with no gaps.
     */
    public static final int QOS_ONLINE_GAME = 0;
    public static final int QOS_LIVE_STREAMING = 1;
    public static final int QOS_VIDEO_MUSIC_STREAMING = 2;
    public static final int QOS_NORMAL = 3;
    public static final int QOS_FILE_TRANSFER = 4;
    public static final int QOS_P2P_FILE_SHARING = 5;

    /**
     * The six category codes are distinct and not contiguous, so they cannot double as array
     * indexes.
     */
    public static final int CATEGORY_VIDEO = 280;
    public static final int CATEGORY_SHOPPING = 260;
    public static final int CATEGORY_COMICS = 281;
    public static final int CATEGORY_SOCIAL = 240;
    public static final int CATEGORY_GAME = 200;
    public static final int CATEGORY_P2P = 153;

    public static final int[] CATEGORY_FILTER = {37000, 38000, 40000};

    /**
     * Credential and ErrorHandle use this as their Timber tag, so filtering logs on it shows their
     * messages.
     */
    public static final String TAG_LIONIC = "LIONIC_SILA";

    public static final String FILE_AVC_ICON_NAME_STR = "avc_icon.zip";
    /**
     * As a String.format pattern it zero-pads an integer to at least four digits: 7 becomes 0007,
     * while 12345 stays 12345.
     */
    public static final String FILE_AVC_ICON_FMT_STR = "%04d";
    public static final String FILE_AVC_ICON_DIR_STR = "app";
    public static final String FILE_EXT_PNG_STR = ".png";
}
