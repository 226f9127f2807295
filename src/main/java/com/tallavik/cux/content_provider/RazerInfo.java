/*
 * Holds the provider authority, the two content URIs and the column layouts for the three kinds of
 * result row that the provider returns. Each row starts with a response-type tag from Entry, which
 * tells the reader which layout applies: an error, the app info, or the tokens.
 */
package com.tallavik.cux.content_provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Razer info public class.
 */

public class RazerInfo {

    public static final String PROVIDER_NAME = "com.razer.RazerContentProvider";

    /**
     * The provider picks the branch by checking whether the request URI contains this URI's path,
     * so both paths must stay distinct.
     */
    static final Uri CONTENT_URI_HAS_APP = Uri.parse("content://" + PROVIDER_NAME + "/hasApp");
    static final Uri CONTENT_URI_TOKENS = Uri.parse("content://" + PROVIDER_NAME + "/tokens");

    //response CursorColumns
    public static String[] CAN_BE_CONSUMED_COLUMNS = new String[]{Entry.COLUMN_RESPONSE_TYPE, Entry.COLUMN_APP_NAME, Entry.COLUMN_MKIT_VERSION};
    /**
     * Error rows carry only the type tag and the message text.
     */
    public static String[] ERROR_COLUMNS = new String[]{Entry.COLUMN_RESPONSE_TYPE, Entry.COLUMN_MKIT_ERROR};
    /**
     * The row built in query must keep this order: the tag, the access and refresh tokens, the
     * expiry as a string, then the scopes.
     */
    public static String[] TOKEN_COLUMNS = new String[]{Entry.COLUMN_RESPONSE_TYPE, Entry.COLUMN_ACCESS_TOKEN, Entry.COLUMN_REFRESH_TOKEN, Entry.COLUMN_EXPIRY_TIME, Entry.COLUMN_SCOPES};


    // Entry contains columns
    public class Entry implements BaseColumns {

        //RESPONSE TYPES

        public static final String RESPONSE_TYPE_ERROR = "RESPONSE_TYPE_ERROR";
        public static final String RESPONSE_TYPE_APP_INFO = "RESPONSE_TYPE_APP_INFO";
        public static final String RESPONSE_TYPE_TOKEN = "RESPONSE_TYPE_TOKEN";


        public static final String COLUMN_RESPONSE_TYPE = "response_type";

        // The name of the developer application.
        public static final String COLUMN_APP_NAME = "app_name";

        //Error description
        public static final String COLUMN_MKIT_ERROR = "error";

        //Mkit version
        public static final String COLUMN_MKIT_VERSION = "mkit_version";

        // Access Token
        public static final String COLUMN_ACCESS_TOKEN = "access_token";

        // Refresh token.
        public static final String COLUMN_REFRESH_TOKEN = "refresh_token";

        // Expiry time.
        public static final String COLUMN_EXPIRY_TIME = "expiry_time";

        // List of Scopes.
        public static final String COLUMN_SCOPES = "scopes_approved";
    }

}
