package com.velvatec.libcore;

/**
 * String helpers shared by the app and its libraries.
 */
public class StringUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * True for null, empty or white space only.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Hex text of the first length bytes, two digits a byte.
     */
    public static String bytesToHex(byte[] data, int length) {
        if (data == null) {
            return "";
        }
        int n = Math.min(length, data.length);
        char[] out = new char[n * 2];
        for (int i = 0; i < n; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static String bytesToHex(byte[] data) {
        return bytesToHex(data, data == null ? 0 : data.length);
    }
}
