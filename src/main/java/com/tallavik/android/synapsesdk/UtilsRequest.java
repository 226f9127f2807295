package com.tallavik.android.synapsesdk;

/**
 * Holds the WS base URL.
 */
public class UtilsRequest {

    /**
     * Not final, so it can be reassigned at runtime.
     */
    public static String URL = "https://fs.service.example";

}
