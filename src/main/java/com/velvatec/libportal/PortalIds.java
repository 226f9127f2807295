/*
 * Holds the display prefix put before a portal's short id, and the prefix a Bluetooth device name
 * needs for fromName to accept it.
 */
package com.velvatec.libportal;

import java.util.regex.Pattern;

/*package*/ class PortalIds {
    private static String portalPrefix = "Portal";
    private static String blePrefix = "ignition-bt";
    private static Pattern namePattern = Pattern.compile(blePrefix + "-(.+?)$");

    public static String getPortalPrefix() {
        return portalPrefix;
    }

    public static String getBlePrefix() {
        return blePrefix;
    }
}
