package com.tallavik.android.synapsesdk;

import java.util.Locale;

/**
 * Builds the COP documents that the SDK makes locally: the failure envelope (the same one as
 * HttpUtility's) and the stored sign-in record that LoginResponse reads back.
 */
public class Utilities {
    private static Utilities instance;

    public synchronized static Utilities getInstance() {
        if (instance == null) {
            instance = new Utilities();
        }
        return instance;
    }

    public String GetFailResponse(int errorCode, String message) {
        return HttpUtility.getInstance().GetFailResponse(errorCode, message);
    }

    /**
     * A success-shaped reply holding User/ID and User/Token.
     */
    public String getLogin(String uuid, String token) {
        return "<COP>\n  <User>\n    <ID>" + escape(uuid) + "</ID>\n    <Token>" + escape(token)
                + "</Token>\n  </User>\n</COP>\n";
    }

    /**
     * The device locale as language_COUNTRY, e.g. en_US.
     */
    public static String GetLocaleString() {
        return Locale.getDefault().toString();
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
