/*
 * Keeps per-account values in one private SharedPreferences file, and a profile picture as a PNG
 * in a subfolder of the app cache, behind a lazily created singleton. getInstance must run first
 * so the shared context is set. Every getter and setter then reopens the preferences through
 * getAccountCacherSharePreference, and each setter commits synchronously. The profile image skips
 * preferences: setProfileImage writes the file through saveImage, getProfileImage decodes it, and
 * both find it through getCyclopCacheDir. clearCache resets both stores together.
 */
package com.tallavik.cux.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AccountCacher {

    private static final String TAG = AccountCacher.class.getSimpleName();
    private static AccountCacher accountCacher;
    private static final String KEY_MEDIA_ACCOUNT = "KEY_MEDIA_ACCOUNT";
    /**
     * Application context taken from the first caller, so the singleton does not hold on to an
     * activity context.
     */
    Context context;
    public static final String KEY_IS_ACCOUNT_VALIDATED = "KEY_IS_ACCOUNT_VALIDATED";
    private static final String ASPECT_IS_LINKED = "_IS_LINKED_";
    private static final String ASPECT_DIRECT_LINK  = "_DIRECT_LINK_";
    private static final String ASPECT_IS_LIVE_STREAMING_ENABLED = "_IS_LIVE_STREAMING_ENABLED_";
    private static final String ASPECT_IS_LIVE_STREAMING_ENABLE_REQUIRED = "_IS_LIVE_STREAMING_ENABLE_REQUIRED_";
    private static final String ASPECT_NAME = "_NAME_";
    private static final String ASPECT_IS_SIMULCASTING = "_IS_SIMULCASTING_";
    public static final String KEY_RAZER_ID = "KEY_RAZER_ID";
    public static final String KEY_ACCOUNT_EMAIL = "KEY_ACCOUNT_EMAIL";
    public static final java.lang.String KEY_NICK_NAME = "KEY_NICK_NAME";
    public static final java.lang.String KEY_SLEEP_WAKE = "KEY_SLEEP_WAKE";
    public static final java.lang.String KEY_CAMERAS_LIST = "KEY_CAMERAS_LIST";
    public static final java.lang.String KEY_FIRST_TIME_STREAMING = "KEY_FIRST_TIME_STREAMING";
    public static final java.lang.String KEY_FACEBOOK_NAME = "KEY_FACEBOOK_NAME";
    public static final java.lang.String KEY_TWITTER_NAME = "KEY_TWITTER_NAME";
    public static final java.lang.String PROFILE_IMAGE_NAME = "profile_image.png";

    private AccountCacher() {
    }

    /**
     * Only the first call's context is kept and later arguments are ignored; the first one must be
     * non-null because getApplicationContext is called on it.
     */
    public static AccountCacher getInstance(Context context) {
        if (accountCacher == null) {
            accountCacher = new AccountCacher();
            accountCacher.context = context.getApplicationContext();
        }
        return accountCacher;
    }

    /**
     * Android caches SharedPreferences per file name within a process, so reopening it on every
     * call returns the same object.
     */
    public SharedPreferences getAccountCacherSharePreference() {
        return context.getSharedPreferences("Account_Cacher_Shared_Preference", Context.MODE_PRIVATE);
    }

    public boolean isAccountValidated() {
        return getAccountCacherSharePreference().getBoolean(KEY_IS_ACCOUNT_VALIDATED, false);
    }

    public void setIsAccountValidated(boolean isAccountValidated) {
        // commit writes synchronously before returning, unlike apply; its boolean result is
        // ignored here and in every other setter.
        getAccountCacherSharePreference().edit().putBoolean(KEY_IS_ACCOUNT_VALIDATED, isAccountValidated).commit();
    }

    public String getRazerID() {
        // The String getters return null until a value is stored, or after clearCache.
        return getAccountCacherSharePreference().getString(KEY_RAZER_ID, null);
    }

    public void setRazerID(String razerID) {
        getAccountCacherSharePreference().edit().putString(KEY_RAZER_ID, razerID).commit();
    }

    public void clearCache() {

        // Clears every key in the file, not only the account ones, then deletes the image file;
        // delete just returns false when no image exists.
        getAccountCacherSharePreference().edit().clear().commit();
        File dir = getCyclopCacheDir();
        File file = new File(dir, PROFILE_IMAGE_NAME);
        file.delete();
    }

    public String getAccountEmail() {
        return getAccountCacherSharePreference().getString(KEY_ACCOUNT_EMAIL, null);
    }

    public void setAccountEmail(String accountEmail) {
        getAccountCacherSharePreference().edit().putString(KEY_ACCOUNT_EMAIL, accountEmail).commit();
    }

    public String getNickName() {
        return getAccountCacherSharePreference().getString(KEY_NICK_NAME, null);
    }

    public void setNickName(String nickName) {
        getAccountCacherSharePreference().edit().putString(KEY_NICK_NAME, nickName).commit();
    }

    public String getFacebookName() {
        return getAccountCacherSharePreference().getString(KEY_FACEBOOK_NAME, null);
    }

    public void setFacebookName(String facebookName) {
        getAccountCacherSharePreference().edit().putString(KEY_FACEBOOK_NAME, facebookName).commit();
    }

    public String getTwitterName() {
        return getAccountCacherSharePreference().getString(KEY_TWITTER_NAME, null);
    }

    public void setTwitterName(String twitterName) {
        getAccountCacherSharePreference().edit().putString(KEY_TWITTER_NAME, twitterName).commit();
    }

    public Boolean getIsFirstTimeStreaming() {
        // Defaults to true, so a new or cleared cache reports first-time streaming until false is
        // stored.
        return getAccountCacherSharePreference().getBoolean(KEY_FIRST_TIME_STREAMING, true);
    }

    public void setIsFirstTimeStreaming(Boolean IsFirstTimeStreaming) {
        // Unboxing the Boolean parameter throws NullPointerException if null is passed.
        getAccountCacherSharePreference().edit().putBoolean(KEY_FIRST_TIME_STREAMING, IsFirstTimeStreaming).commit();
    }

    public Bitmap getProfileImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 uses 4 bytes per pixel, so a 200 by 200 image decodes to 160,000 bytes.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        File dir = getCyclopCacheDir();
        File file = new File(dir, PROFILE_IMAGE_NAME);
        // decodeFile returns null when the file is missing or cannot be decoded, for example
        // before any setProfileImage call or after clearCache.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return bitmap;
    }

    public void setProfileImage(Bitmap profileImage) {
        saveImage(profileImage);
    }

    private void saveImage(Bitmap finalBitmap) {
        File dir = getCyclopCacheDir();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, PROFILE_IMAGE_NAME));
            // PNG is lossless, so the quality of 100 is ignored; the stream overwrites any earlier
            // image of the same name.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File getCyclopCacheDir() {
        // The leading slash still yields a child folder of the cache dir, and mkdirs creates it on
        // first use. The system may purge cache files, so the image can vanish while the
        // preferences stay.
        File dir = new File(context.getCacheDir(), "/cyclope");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

}
