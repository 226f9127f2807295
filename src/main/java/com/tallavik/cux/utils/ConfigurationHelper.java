/*
 * Reads configuration values from one private SharedPreferences file named by
 * Constants.CACHE_KEY_MKIT_UI, shared through one lazily created instance. The public key
 * constants name the entries, each string equal to its own field name. The typed getters return a
 * fixed default when an entry is absent. Writing goes through the SharedPreferences returned by
 * getPreferences, so the values read here are whatever other code stored under these keys.
 */
package com.tallavik.cux.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class ConfigurationHelper {

    /**
     * The middle word of each key name (BOOLEAN, STRING, INT, LONG) names a stored type; reading
     * an entry through a getter of a different type makes SharedPreferences throw
     * ClassCastException.
     */
    public static String KEY_BOOLEAN_SYNCHRONIZED_REFRESH = "KEY_BOOLEAN_SYNCHRONIZED_REFRESH";

    public static String KEY_STRING_FACEBOOK_ID = "KEY_STRING_FACEBOOK_ID";
    public static String KEY_STRING_FACEBOOK_SHERYL_REDIRECT_URL = "KEY_STRING_FACEBOOK_SHERYL_REDIRECT_URL";
    public static String KEY_STRING_GOOGLE_ID = "KEY_STRING_GOOGLE_ID";
    public static String KEY_STRING_TWITCH_ID = "KEY_STRING_TWITCH_ID";
    public static String KEY_STRING_QQ_ID = "KEY_STRING_QQ_ID";
    public static String KEY_STRING_SSI_CALLBACK = "KEY_STRING_SSI_CALLBACK";

    public static String KEY_BOOLEAN_HAS_TFA = "KEY_BOOLEAN_HAS_TFA";

    public static String KEY_LONG_MINIMUM_SPLASH_TIME = "KEY_LONG_MINIMUM_SPLASH_TIME";

    public static String KEY_BOOLEAN_SUPPORT_MULTIPLE_ACCOUNT = "KEY_BOOLEAN_SUPPORT_MULTIPLE_ACCOUNT";

    public static String KEY_INT_TITLE_RESOURCE = "KEY_INT_TITLE_RESOURCE";
    public static String KEY_INT_DRAWABLE_RESOURCE = "KEY_INT_DRAWABLE_RESOURCE";
    public static String KEY_INT_SPLASH_ICON = "KEY_INT_SPLASH_ICON";
    public static String KEY_INT_SPLASH_THEME = "KEY_INT_SPLASH_THEME";

    public static String KEY_INT_APP_ICON = "KEY_INT_APP_ICON";

    public static String KEY_BOOLEAN_USE_TEST_SERVER = "KEY_BOOLEAN_USE_TEST_SERVER";

    public static String KEY_STRING_BG_MP4_VIDEO_SOURCE = "KEY_STRING_BG_MP4_VIDEO_SOURCE";
    public static String KEY_STRING_BG_WEBP_OR_SINGLE_IMAGE = "KEY_STRING_BG_WEBP_OR_SINGLE_IMAGE";
    public static String KEY_STRING_ARRAY_BG_IMAGES = "KEY_STRING_ARRAY_BG_IMAGES";
    public static String KEY_LONG_ARRAY_BG_IMAGES_TRANSITION_TIME = "KEY_LONG_ARRAY_BG_IMAGES_TRANSITION_TIME";

    public static String KEY_BOOLEAN_HAS_SKIP = "KEY_BOOLEAN_HAS_SKIP";
    public static String KEY_INT_FIELD_FLAGS = "KEY_INT_FIELD_FLAGS";

    public static String KEY_BOOLEAN_CLEAR_TASK = "KEY_BOOLEAN_CLEAR_TASK";
    public static String KEY_BOOLEAN_PARALLAX = "KEY_BOOLEAN_PARALLAX";
    public static String KEY_LANDING_INTENT = "KEY_LANDING_INTENT";

    private static ConfigurationHelper instance;
    
    Context mContext;
    SharedPreferences mSharedPreferences;

    ConfigurationHelper(Context context)
    {
        mContext = context.getApplicationContext();
        mSharedPreferences = context.getSharedPreferences(Constants.CACHE_KEY_MKIT_UI, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls return the same object whatever context
     * they pass.
     */
    public static ConfigurationHelper getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new ConfigurationHelper(context);
        }
        return instance;
    }

    /**
     * Absent keys give null here and from getString, while getInt and getLong give 0 and
     * getBoolean gives false, so an unset KEY_LONG_MINIMUM_SPLASH_TIME reads as 0, the same as a
     * stored 0.
     */
    public Set<String> getStringSet(String key)
    {
        return mSharedPreferences.getStringSet(key, null);
    }

    public String getString(String key)
    {
        return mSharedPreferences.getString(key, null);
    }

    public int getInt(String key)
    {
        return mSharedPreferences.getInt(key, 0);
    }

    public long getLong(String key)
    {
        return mSharedPreferences.getLong(key, 0);
    }

    public boolean getBoolean(String key)
    {
        return mSharedPreferences.getBoolean(key, false);
    }

    /**
     * Callers write configuration by calling edit() on this object, and the getters above read the
     * same object, so committed changes show up in them.
     */
    public SharedPreferences getPreferences()
    {
        return mSharedPreferences;
    }
}
