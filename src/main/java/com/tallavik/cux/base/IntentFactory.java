/*
 * The static fields hold the settings for the running process, while the same values written to
 * the preferences file outlast it. setAppInfo and CreateAuthIntent both write the test-server
 * choice, and whichever ran last decides it. CreateStartIntent and CreateRazerIdIntent read
 * sRequestedFieldFlags, and the shorter CreateStartIntent reads sHasSkip, so those settings come
 * from the last CreateAuthIntent; before one runs, the flags stay 1 and skip reads as off. Each
 * builder passes its landing through withLanding, which adds nothing for a null landing.
 */
package com.tallavik.cux.base;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tallavik.cux.CommonCore;
import com.tallavik.cux.activity.AboutActivity;
import com.tallavik.cux.activity.CuxV2ActivityCreateRazerId;
import com.tallavik.cux.activity.CuxV2SendFeedback;
import com.tallavik.cux.activity.CuxV4EditEmail2;
import com.tallavik.cux.activity.CuxV4EditPassword;
import com.tallavik.cux.activity.ForgotPasswordActivity;
import com.tallavik.cux.activity.LogoutOrSSOScreen;
import com.tallavik.cux.activity.SSOStartActivity;
import com.tallavik.cux.activity.SplashActivity;
import com.tallavik.cux.activity.StartActivityV4;
import com.tallavik.cux.activity.WebViewActivity;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.Constants;

/**
 * Builds the intents that open the library's screens, and keeps the app's settings that
 * setAppInfo and CreateAuthIntent are given. The settings are also written to the preferences
 * file that ConfigurationHelper reads. Every screen passes the app's landing intent on under
 * LANDING_PAGE_INTENT_EXTRA.
 */
public class IntentFactory {
    /**
     * Every extra key starts with this class's full name and a dot, keeping them apart from extras
     * other code puts on the same intents.
     */
    private static final String PREFIX = "com.tallavik.cux.base.IntentFactory.";
    public static final String LANDING_PAGE_INTENT_EXTRA = PREFIX + "LANDING_PAGE_INTENT_EXTRA";
    public static final String ENABLE_SKIP_BUTTON = PREFIX + "ENABLE_SKIP_BUTTON";
    public static final String TITLE_EXTRA = PREFIX + "TITLE_EXTRA";
    public static final String FIELD_REQUEST_FLAGS_EXTRA = PREFIX + "FIELD_REQUEST_FLAGS_EXTRA";
    public static final String SSO_USER_EMAIL = PREFIX + "SSO_USER_EMAIL";
    public static final String SSO_WELCOME_MESSAGE = PREFIX + "SSO_WELCOME_MESSAGE";
    public static final String EXTRA_PAGE_TITLE = PREFIX + "EXTRA_PAGE_TITLE";
    public static final String EXTRA_PAGE_URL = PREFIX + "EXTRA_PAGE_URL";
    public static final String EXTRA_TRANSITION_ANIMATED_KEY = PREFIX + "EXTRA_TRANSITION_ANIMATED_KEY";

    public static boolean sSupportMutipleAccount;
    /**
     * Boxed so that null can mean CreateAuthIntent has not run yet; CreateStartIntent reads null
     * as false.
     */
    public static Boolean sHasSkip;
    public static long sMinimumSplashDisplayTime;
    public static boolean sSynchronizedTokenRefresh;
    public static String sSSICallback;
    public static String sFacebookId;
    public static String sGoogleId;
    public static String sTwitch;
    public static String sQqId;
    public static boolean shasTFA;
    /**
     * Written by both setAppInfo and CreateAuthIntent; whichever ran last decides useTestServers.
     */
    private static boolean sUseTestServers;
    /** Bits: 1 asks for the ID, 2 for the nickname; 4 and 8 count them as present. */
    private static int sRequestedFieldFlags = 1;

    /**
     * Called by the app before CommonCore.init. splashTheme 0 is the dark splash, 1 the green one.
     */
    public static void setAppInfo(Context context, int titleRes, int drawableRes, boolean useTestServers,
                                  String facebookId, String googleId, String twitchId, String qqId,
                                  long minimumSplashDisplayTime, boolean hasTFA, boolean synchronizedTokenRefresh,
                                  int splashTheme, int splashIconRes) {
        // The static fields are set first for use in this process; the block below writes the same
        // values, plus the layout resources, to the preferences file.
        sUseTestServers = useTestServers;
        sFacebookId = facebookId;
        sGoogleId = googleId;
        sTwitch = twitchId;
        sQqId = qqId;
        sMinimumSplashDisplayTime = minimumSplashDisplayTime;
        shasTFA = hasTFA;
        sSynchronizedTokenRefresh = synchronizedTokenRefresh;
        // Both the title drawable key and the app icon key get drawableRes. commit writes before
        // returning, so a screen started afterwards reads the new values.
        preferences(context).edit()
                .putInt(ConfigurationHelper.KEY_INT_TITLE_RESOURCE, titleRes)
                .putInt(ConfigurationHelper.KEY_INT_DRAWABLE_RESOURCE, drawableRes)
                .putInt(ConfigurationHelper.KEY_INT_APP_ICON, drawableRes)
                .putInt(ConfigurationHelper.KEY_INT_SPLASH_ICON, splashIconRes)
                .putInt(ConfigurationHelper.KEY_INT_SPLASH_THEME, splashTheme)
                .putBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER, useTestServers)
                .putString(ConfigurationHelper.KEY_STRING_FACEBOOK_ID, facebookId)
                .putString(ConfigurationHelper.KEY_STRING_GOOGLE_ID, googleId)
                .putString(ConfigurationHelper.KEY_STRING_TWITCH_ID, twitchId)
                .putString(ConfigurationHelper.KEY_STRING_QQ_ID, qqId)
                .putLong(ConfigurationHelper.KEY_LONG_MINIMUM_SPLASH_TIME, minimumSplashDisplayTime)
                .putBoolean(ConfigurationHelper.KEY_BOOLEAN_HAS_TFA, hasTFA)
                .putBoolean(ConfigurationHelper.KEY_BOOLEAN_SYNCHRONIZED_REFRESH, synchronizedTokenRefresh)
                .commit();
    }

    /**
     * The app's entry to sign-in: opens the library splash, which goes on to the start screen, the
     * account switcher or straight to the landing intent.
     */
    public static Intent CreateAuthIntent(Context context, Intent landing, boolean clearTask, int requestedFieldFlags,
                                          boolean parallax, boolean enableSkip, String backgroundVideoUri,
                                          boolean animated, boolean useTestServers) {
        // Field flags and skip are kept in static fields for intents built later, such as by
        // CreateStartIntent, and in the preferences file.
        sRequestedFieldFlags = requestedFieldFlags;
        sHasSkip = enableSkip;
        sUseTestServers = useTestServers;
        SharedPreferences.Editor editor = preferences(context).edit()
                .putInt(ConfigurationHelper.KEY_INT_FIELD_FLAGS, requestedFieldFlags)
                .putBoolean(ConfigurationHelper.KEY_BOOLEAN_HAS_SKIP, enableSkip)
                .putBoolean(ConfigurationHelper.KEY_BOOLEAN_CLEAR_TASK, clearTask)
                .putBoolean(ConfigurationHelper.KEY_BOOLEAN_PARALLAX, parallax)
                .putBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER, useTestServers)
                .putString(ConfigurationHelper.KEY_STRING_BG_MP4_VIDEO_SOURCE, backgroundVideoUri);
        // The landing intent is stored as an intent: URI string, since preferences hold no
        // Parcelables; with no landing, an earlier stored one is kept.
        if (landing != null) {
            editor.putString(ConfigurationHelper.KEY_LANDING_INTENT, landing.toUri(Intent.URI_INTENT_SCHEME));
        }
        editor.commit();
        Intent intent = withLanding(new Intent(context, SplashActivity.class), landing);
        intent.putExtra(ENABLE_SKIP_BUTTON, enableSkip);
        intent.putExtra(FIELD_REQUEST_FLAGS_EXTRA, requestedFieldFlags);
        intent.putExtra(EXTRA_TRANSITION_ANIMATED_KEY, animated);
        if (clearTask) {
            // NEW_TASK with CLEAR_TASK starts the splash in a fresh task and closes the activities
            // already in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    public static Intent CreateStartIntent(Context context, Intent landing, boolean clearTop, boolean animated) {
        // Skip is on only when CreateAuthIntent set it true; a null sHasSkip, before any auth
        // intent, reads as off.
        return CreateStartIntent(context, landing, clearTop, animated, sHasSkip != null && sHasSkip);
    }

    /**
     * Builds the start screen with the flags stored by CreateAuthIntent, e.g. 3 to ask for both ID
     * and nickname, and with an explicit skip choice.
     */
    public static Intent CreateStartIntent(Context context, Intent landing, boolean clearTop, boolean animated, boolean enableSkip) {
        Intent intent = withLanding(new Intent(context, StartActivityV4.class), landing);
        intent.putExtra(FIELD_REQUEST_FLAGS_EXTRA, sRequestedFieldFlags);
        intent.putExtra(ENABLE_SKIP_BUTTON, enableSkip);
        intent.putExtra(EXTRA_TRANSITION_ANIMATED_KEY, animated);
        if (clearTop) {
            // CLEAR_TOP: if a start screen is already in the stack, the activities above it are
            // closed and it comes to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    public static Intent CreateSSOStartIntent(Context context, Intent landing, String email) {
        // The email goes under SSO_USER_EMAIL.
        return withLanding(new Intent(context, SSOStartActivity.class), landing).putExtra(SSO_USER_EMAIL, email);
    }

    public static Intent createSwitchScreen(Context context, Intent landing) {
        return withLanding(new Intent(context, LogoutOrSSOScreen.class), landing);
    }

    public static Intent CreateRazerIdIntent(Context context, Intent landing) {
        // Sign-up gets the stored field flags and opens without the animated transition.
        return withLanding(new Intent(context, CuxV2ActivityCreateRazerId.class), landing)
                .putExtra(FIELD_REQUEST_FLAGS_EXTRA, sRequestedFieldFlags)
                .putExtra(EXTRA_TRANSITION_ANIMATED_KEY, false);
    }

    public static Intent CreateForgotPasswordIntent(Context context, Intent landing, String email) {
        // The plain "email" key is used here rather than a prefixed one, as are the About and
        // edit-email extras.
        return withLanding(new Intent(context, ForgotPasswordActivity.class), landing).putExtra("email", email);
    }

    public static Intent CreateWebViewIntent(Context context, Intent landing, String title, String url) {
        // Title and URL go under the prefixed page keys.
        return withLanding(new Intent(context, WebViewActivity.class), landing)
                .putExtra(EXTRA_PAGE_TITLE, title)
                .putExtra(EXTRA_PAGE_URL, url);
    }

    public static Intent CreateFeedbackIntent(Context context, Intent landing) {
        return withLanding(new Intent(context, CuxV2SendFeedback.class), landing);
    }

    public static Intent CreateAboutIntent(Context context, Intent landing, String title, String version, String subtext) {
        Intent intent = withLanding(new Intent(context, AboutActivity.class), landing);
        // A null title adds no extra, while a null version or subtext is still put.
        if (title != null) {
            intent.putExtra("title", title);
        }
        return intent.putExtra("version", version).putExtra("subtext", subtext)
                .putExtra("showfeedback", true).putExtra("showTnc", true);
    }

    public static Intent CreateProfileNavIntent(Activity activity) {
        // The current activity's landing is read from its own launch intent and passed on, so the
        // profile screen keeps the same return target.
        return withLanding(new Intent(activity, CommonCore.getProfileNavClass()), getLandingPageIntent(activity.getIntent()));
    }

    public static Intent createChangeEmailIntent(Context context, Intent landing, String email) {
        return withLanding(new Intent(context, CuxV4EditEmail2.class), landing).putExtra("email", email);
    }

    public static Intent createChangePasswordntent(Context context, Intent landing) {
        return withLanding(new Intent(context, CuxV4EditPassword.class), landing);
    }

    /**
     * The result data that the sign-in screens hand back with setResult.
     */
    public static Intent CreateLoginResultIntent(boolean success, String authToken, String oauthCredentials) {
        // The token goes under AccountManager's standard auth-token key, next to success and
        // oauthCredentials.
        return new Intent().putExtra("success", success)
                .putExtra(AccountManager.KEY_AUTHTOKEN, authToken)
                .putExtra("oauthCredentials", oauthCredentials);
    }

    public static Intent getLandingPageIntent(Intent intent) {
        // Null when the intent is null or carries no landing extra.
        return intent == null ? null : (Intent) intent.getParcelableExtra(LANDING_PAGE_INTENT_EXTRA);
    }

    public static String getWelcome(Intent intent) {
        return intent == null ? null : intent.getStringExtra(SSO_WELCOME_MESSAGE);
    }

    public static int getRequestedFieldFlags() {
        // The flags from the last CreateAuthIntent, or 1 before one has run.
        return sRequestedFieldFlags;
    }

    public static boolean useTestServers() {
        return sUseTestServers;
    }

    private static Intent withLanding(Intent intent, Intent landing) {
        // A null landing leaves the intent without the extra rather than putting null under the
        // key.
        if (landing != null) {
            intent.putExtra(LANDING_PAGE_INTENT_EXTRA, landing);
        }
        return intent;
    }

    private static SharedPreferences preferences(Context context) {
        // Private mode: only this app's uid can read the file, which holds the keys that
        // ConfigurationHelper names.
        return context.getSharedPreferences(Constants.CACHE_KEY_MKIT_UI, Context.MODE_PRIVATE);
    }
}
