/*
 * Null-safe format checks for user input. Each returns false for null, or for blank in the MAC,
 * device and host name checks. Otherwise it returns whether the whole string matches one
 * precompiled regex.
 */
package com.velvatec.portal.util;

import com.velvatec.libcore.StringUtils;

import java.util.regex.Pattern;

public class Validator {

    //	currently accept all characters.
    private static final Pattern PATTERN_USER_NAME = Pattern.compile(".+");
    /**
     * Six or more characters, none of them a line terminator.
     */
    private static final Pattern PATTERN_USER_PASSWORD = Pattern.compile(".{6,}");
    private static final Pattern PATTERN_EMAIL = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    private static final Pattern PATTERN_NETWORK_NAME = Pattern.compile(".+");
    /**
     * 2 to 32 characters, none of them a line terminator.
     */
    private static final Pattern PATTERN_SSID = Pattern.compile("^.{2,32}$");
    private static final Pattern PATTERN_WPA2_PASSWORD = Pattern.compile("^[\\x00-\\x7f]{8,63}$");
    /**
     * Six hex pairs split by a space, colon or hyphen. Each separator is checked on its own, so a
     * mixed form like 'aa:bb-cc dd:ee:ff' also passes.
     */
    private static final Pattern PATTERN_MAC = Pattern.compile("^[0-9a-fA-F][0-9a-fA-F][ :-][0-9a-fA-F][0-9a-fA-F][ :-][0-9a-fA-F][0-9a-fA-F][ :-][0-9a-fA-F][0-9a-fA-F][ :-][0-9a-fA-F][0-9a-fA-F][ :-][0-9a-fA-F][0-9a-fA-F]$");
    /**
     * A non-empty prefix, then '-guest' and one to three digits. 'home-guest1' passes;
     * 'home-guest1234' fails.
     */
    private static final Pattern PATTERN_GUESTNET_NAME = Pattern.compile("^.+-guest[0-9]{1,3}$");
    private static final Pattern PATTERN_IP_ADDRESS = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    /**
     * Two signed decimals separated by a comma, each with a fractional part. '25.0,-121.5' passes;
     * '25,121' fails.
     */
    private static final Pattern PATTERN_LOCATION_NUMBER = Pattern.compile("^[+-]?\\d+\\.\\d+,[+-]?\\d+\\.\\d+$");

    //	printable ASCII characters only
    private static final Pattern PATTERN_DEVICE_NAME = Pattern.compile("^[\\x20-~]{1,}$");
    public static final String WPA2_SPECIAL_CHARACTER = ": +-_.:,;<>~\"^#$%%&`=?*[]{}()@|\\/^.";

    /**
     * Dot-separated labels that start and end with a letter or digit and may hold '-' or '_'
     * inside. 'my_host.local' passes; '-host' and 'host.' fail.
     */
    private static final Pattern PATTERN_HOST_NAME = Pattern.compile("^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9_-]*[a-zA-Z0-9])\\.)*([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9_-]*[A-Za-z0-9])$");

    public static boolean validateUserName(String userName) {
        return userName == null ? false : PATTERN_USER_NAME.matcher(userName).matches();
    }

    public static boolean validateUserPassword(String password) {
        return password == null ? false : PATTERN_USER_PASSWORD.matcher(password).matches();
    }

    public static boolean validateEmail(String email) {
        return email == null ? false : PATTERN_EMAIL.matcher(email).matches();
    }

    public static boolean validateNetworkName(String networkName) {
        return networkName == null ? false : PATTERN_NETWORK_NAME.matcher(networkName).matches();
    }

    public static boolean validateSsid(String ssid) {
        return ssid == null ? false : PATTERN_SSID.matcher(ssid).matches();
    }

    //    check 7 bit character set (ASCII) 8-63 characters
    public static boolean validateWpa2Password(String password) {
        return password == null ? false : PATTERN_WPA2_PASSWORD.matcher(password).matches();
    }

    //    check for empty mac.
    public static boolean validateMac(String mac) {
        return StringUtils.isBlank(mac) ? false : PATTERN_MAC.matcher(mac).matches();
    }

    public static boolean validateDeviceName(String name) {
        // isBlank runs first, so anything it treats as blank fails even where the pattern alone
        // would accept it.
        return StringUtils.isBlank(name) ? false : PATTERN_DEVICE_NAME.matcher(name).matches();
    }

    public static boolean validateHostName(String name) {
        return StringUtils.isBlank(name) ? false : PATTERN_HOST_NAME.matcher(name).matches();
    }

    public static boolean validateGuestnetName(String name) {
        return name == null ? false : PATTERN_GUESTNET_NAME.matcher(name).matches();
    }

    public static boolean validateIPAddress(String ip) {
        return ip == null ? false : PATTERN_IP_ADDRESS.matcher(ip).matches();
    }

    public static boolean validateLocation(String location) {
        return location == null ? false : PATTERN_LOCATION_NUMBER.matcher(location).matches();
    }
}
