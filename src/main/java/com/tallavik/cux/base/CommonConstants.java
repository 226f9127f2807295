/*
 * Shared string keys for account user data, shared preferences and OAuth settings, plus the
 * account type, which is read lazily from a string resource. createSSITokenKey builds per-provider
 * token keys from a fixed prefix, and USER_DATA_EXPIRY gives an age limit in milliseconds.
 */
package com.tallavik.cux.base;

import android.content.Context;

import com.tallavik.cux.R;

public class CommonConstants {

    /**
     * Stays null until the first getAccountType call and then holds the resource value for the
     * life of the process.
     */
    private static String accounType;

    /**
     * Get the Account Type indicated by the strings-string_reseources xml file
     *
     * @param context This is to retrieve the strin from the xml file
     * @return the Name of the Account Type
     */
    public static String getAccountType(Context context) {
        // Only the first call reads the resource; later calls return the cached value and ignore
        // their context, so a context with other resources cannot change it.
        if (accounType == null) {
            accounType = context.getString(R.string.razer_account_type_name_raw);
        }
        return accounType;
    }

    /**
     * These values are plain string keys, so data already stored under a key can only be found
     * again with the exact same text; renaming a value leaves that data unreachable.
     */
    public static final String ACCOUNT_REG_KEY = "com.tallavik.account.registration_key";
    public static final String ACCOUNT_SESSION_TOKEN = "com.tallavik.account.session_token";
    public static final String ACCOUNT_RAZER_ID = "com.tallavik.account.sso.id";
    public static final String ACCOUNT_UUID = "com.tallavik.account.uuid";
    public static final String RAZER_ACCOUNT_SHARED_PREF_FILE = "com.tallavik.cux.sharedprefs";
    public static final String RAZER_ACCOUNT_LIST_KEY = "com.tallavik.mobilekit.account.list";
    public static final String RAZER_LAST_KNOWN_NAME_KEY = "com.tallavik.mobilekit.account.last_name";
    public static final String RAZER_ACCOUNT_EXTRA_KEY = "com.tallavik.mobilekit.account.extra";
    public static final String ACCOUNT_ACTIVE_ACCOUNT = "com.tallavik.account.sso.active";
    public static final String ACCOUNT_REFRESH_TOKEN = "com.tallavik.account.sso.refresh_token";
    /**
     * Ends with a dot because createSSITokenKey appends the provider and app id directly after it.
     */
    public static final String ACCOUNT_SSI_ACCESS_TOKEN_PREFIX = "com.tallavik.account.sso.ssi.";
    /**
     * Example: provider "x" and appid "42" give "com.tallavik.account.sso.ssi.x.42". A null
     * argument becomes the text "null".
     */
    public static String createSSITokenKey(String provider, String appid){
        return ACCOUNT_SSI_ACCESS_TOKEN_PREFIX + provider + "." + appid;
    }
    public static final String ACCOUNT_NICKNAME = "com.tallavik.account.sso.nickname";
    // Constants for prefs
    // Account entries
    public static final String ACCOUNT_UUID_LEGACY = "com.tallavik.cux.base.USER_ID";
    public static final String ACCOUNT_TYPE_CERT = "com.tallavik.account.sso.cert";
    public static final String ACCOUNT_USER_DATA_XML = "com.tallavik.account.user_data_xml";
    public static final String ACCOUNT_USER_DATA_LAST_UPDATE_MS = "com.tallavik.account.user_data_xml.last_update";
    public static final String ACCOUNT_LAST_LOGIN_TIME = "com.tallavik.cux.base.LAST_LOGIN_TIME";
    public static final String SSO_CREDENTIALS = "com.tallavik.cux.base.SSO_CREDENTIALS";
    public static final String ACCOUNT_USER_AVATAR_BASE64 = "com.tallavik.account.user_data_avatar_base64";
    public static final String ACCOUNT_AVATAR_URL = "com.tallavik.account.user_data_avatar_url";
    public static final String USER_DATA_DIRTY = "com.tallavik.account.user_data_xml.dirty";
    /**
     * 1000 * 30 = 30000 ms, which is thirty seconds; the int product is widened to long, and at
     * this size it cannot overflow.
     */
    public static final long USER_DATA_EXPIRY = 1000 * 30;

    // OAuth
    public static final String ACCOUNT_OAUTH_CREDENTIALS = "com.tallavik.account.oauth.credentials";
    public static final String ACCOUNT_OAUTH_CLIENTID = "com.tallavik.account.oauth.client_id";
    public static final String ACCOUNT_OAUTH_SCOPE = "com.tallavik.account.oauth.scope";
    public static final String ACCOUNT_OAUTH_SERVICE_CODE = "com.tallavik.account.oauth.service_code";
    public static final String ACCOUNT_OUATH_TYPE = "com.tallavik.account.oauth.type";
    public static final String ACCOUNT_ALLOWED_APPS = "com.tallavik.account.allowed_apps";
    /**
     * Splits the allowed app list into its entries: LoginUtils writes them separated by spaces,
     * setAccountIsPermittedToUseApp by ", ".
     */
    public static final String ACCOUNT_ALLOWED_APPS_SEPARATORS = "[,\\s]+";
    /**
     * Starts with a slash, so appending it to a directory path that has no trailing separator
     * still gives a nested path.
     */
    public static final String PROFILE_PIC_DIRECTORY = "/rzr_prof_dir";
}
