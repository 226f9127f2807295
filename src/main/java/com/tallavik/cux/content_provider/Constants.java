/*
 * Shared values for the authorize screen: endpoint strings built on DOMAIN, the keys for intent
 * extras and saved state, three filter names under the package prefix, and two request codes.
 */
package com.tallavik.cux.content_provider;

final class Constants {
    final static String DOMAIN = "https://oauth2-staging.api.example";
    /**
     * Template for String.format with five %s slots, filled in order with scope, client_id, state,
     * redirect_uri and nonce; String.format adds no URL encoding, so callers must pass values
     * already encoded.
     */
    final static String API_AUTH = DOMAIN + "/authorize_new?response_type=id_token+randomToken&scope=%s&client_id=%s&state=%s&redirect_uri=%s&nonce=%s";
    final static String API_USER = DOMAIN + "/userinfo";

    /**
     * Keys for Bundle and Intent entries; RazerAuthorizeActivity uses the token, scope, redirect,
     * icon, name, client id and secret keys to read its inputs and to save and restore its state.
     */
    final static String KEY_URL = "KEY_URL";
    final static String KEY_RANDOM_SESSION = "KEY_RANDOM_SESSION";
    final static String KEY_EXPIRES_IN = "KEY_EXPIRES_IN";
    final static String KEY_ID_TOKEN = "KEY_ID_TOKEN";
    final static String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    final static String KEY_REFRESH_TOKEN = "KEY_REFRESH_TOKEN";
    final static String KEY_ERROR = "KEY_ERROR";

    final static String FILTER_USER_ACCEPT = "com.tallavik.cux.content_provider.FILTER_USER_ACCEPT";
    final static String FILTER_USER_DENY = "com.tallavik.cux.content_provider.FILTER_USER_DENY";
    final static String FILTER_ERROR = "com.tallavik.cux.content_provider.FILTER_ERROR";

    final static String KEY_SCOPES_ARRAY = "KEY_SCOPES_ARRAY";
    final static String KEY_CLIENT_ID = "KEY_CLIENT_ID";
    final static String KEY_REDIRECT_URL = "KEY_REDIRECT_URL";
    final static String KEY_APP_ICON_URL = "KEY_APP_ICON_URL";
    final static String KEY_APP_NAME = "KEY_APP_NAME";
    final static String KEY_CLIENT_SECRET_KEY = "KEY_CLIENT_SECRET_KEY";
    final static String KEY_PACKAGE = "KEY_PACKAGE";


    final static int REQUEST_CODE = 122;
    final static int REQUEST_CODE_AUTHORIZE = 123;
}
