/*
 * Wraps an authentication SDK for the app: email, second-factor, third-party and stored-session
 * logins, token refresh, profile updates and sign-out. Most results come back as a Status code
 * rather than as a thrown exception. Persistent state is string user data on the active
 * AccountManager account, which getOwnAccount finds: uuid, session token, encrypted OAuth
 * credentials, last-login time, and the cached user-data XML with its dirty flag. The latest
 * access token and its refresh time sit in static fields that every instance shares. Authenticated
 * calls build an SDK user through getRazerUser, which returns null unless isLoggedIn holds.
 * Several setters mark the cached XML dirty so getUserDataV7 fetches it again, and sign-out clears
 * the static cache, cookies and accounts so the next token request starts fresh.
 */
package com.tallavik.cux.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.login.LoginManager;
import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.AuthenticationException;
import com.tallavik.android.synapsesdk.BadRequestException;
import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.Feedback;
import com.tallavik.android.synapsesdk.Gender;
import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.InvalidAccessTokenException;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.LoginIDNotVerifiedException;
import com.tallavik.android.synapsesdk.LoginType;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.RazerUser;
import com.tallavik.android.synapsesdk.Requires2FaException;
import com.tallavik.android.synapsesdk.RequiresTOSException;
import com.tallavik.android.synapsesdk.SSIConflictException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.android.synapsesdk.UnableToExtactEmail;
import com.tallavik.android.synapsesdk.UnauthorizedException;
import com.tallavik.android.synapsesdk.UnknownException;
import com.tallavik.android.synapsesdk.UsageException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.android.synapsesdk.UserProfile;
import com.tallavik.android.synapsesdk.UserProfileItem;
import com.tallavik.android.synapsesdk.WSException;
import com.tallavik.android.synapsesdk.cop.OAuthRequest;
import com.tallavik.android.synapsesdk.cop.SSILoginResponse;
import com.tallavik.android.synapsesdk.cop.Token;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.android.synapsesdk.models.Data;
import com.tallavik.android.synapsesdk.models.RequireTFA;
import com.tallavik.cux.R;
import com.tallavik.cux.base.CommonConstants;
import com.tallavik.cux.services.IntentServiceTokenRefresh;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.utils.LoginUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is limited to the SDK, the account manager, the context, the staging flag and the
 * toast timestamp. The token cache lives in static fields shared across the process. Everything
 * else persistent is string user data on the AccountManager account, under the "com.tallavik..."
 * keys used below.
 */
public class SynapseAuthenticationModel {
    private static final String TAG = "SynapseAuthenticationModel";
    /**
     * Minimum gap between two authenticator-error toasts, 5,000 ms; see
     * showAuthenticatorErrorToast.
     */
    private static final long AUTHENTICATOR_ERROR_TOAST_INTERVAL_MS = 5 * 1000;
    /**
     * Inclusive length bounds that SetRazerId checks before contacting the server: a 4-character
     * id is rejected, 5 and 24 pass, and 25 is rejected.
     */
    private static final int ID_MIN_LENGTH = 5;
    private static final int ID_MAX_LENGTH = 24;
    /**
     * Inclusive nickname bounds used by SetNickname; lengths 3 through 24 pass.
     */
    private static final int NICKNAME_MIN_LENGTH = 3;
    private static final int NICKNAME_MAX_LENGTH = 24;

    /**
     * getProfileItem matches these exactly against UserProfileItem.Name; only the first-name and
     * last-name keys are read in this class.
     */
    private static final String ITEM_FIRST_NAME = "FirstName";
    private static final String ITEM_LAST_NAME = "LastName";
    private static final String ITEM_LOGIN_ID = "LoginID";
    private static final String ITEM_RAZER_ID = "razer-id";
    private static final String ITEM_NICK_NAME = "Nickname";
    /**
     * Process-wide copy of the latest access token. It is written after each successful refresh or
     * conversion and set to null on logout or when accounts are made inactive. It is volatile so a
     * value written by a background refresh is seen by other threads.
     */
    public static volatile String lastAcessToken;
    /**
     * Epoch milliseconds of the last successful refresh, used by two checks.
     * refreshAndGetAccessToken reuses lastAcessToken for 55 minutes after it.
     * refreshAndGetCopSessionToken forces a refresh once it is more than 22 hours old, or when it
     * is 0, the value after logout.
     */
    public static volatile long lastCopSessionRefresh = 0L;
    private SynapseSDK mSdk;

    /**
     * Held per instance, so two instances throttle their toasts independently.
     */
    private long mLastAuthErrorToast = 0;
    private boolean mTestServers;
    /**
     * Public, so callers share this handle; several methods below also fetch the same service
     * again into a local variable.
     */
    public AccountManager mAccountManager;
    Context mContext;

    /**
     * Result kinds carried in Status; most methods here map caught SDK exceptions onto one of
     * these instead of rethrowing them.
     */
    public enum Code {
        OK,
        BAD_EMAIL,
        BAD_PASSWORD,
        NO_NETWORK,
        UNKNOWN,
        AUTHENTICATION,
        BANNED,
        COP,
        ALREADY_EXISTS,
        CREATION,
        NOT_LOGGED_IN,
        TOKEN,
        LOGIN_ID_NOT_VERIFIED,
        TOC_UNCHECKED,
        API,
        INVALID_REFRESH_TOKEN,
        SERVER_ERROR,
        INVALID_EMAIL,
        RAZER_ID_NOT_AVAILABLE,
        INVALID_RAZERID_CHARS,
        NICKNAME_TOO_SHORT,
        RAZER_ID_LENGTH_ERROR
    }

    /**
     * Immutable pair of a Code and a message. The message may be empty or null; for example,
     * SignupWithEmail's CREATION and UNKNOWN results carry null.
     */
    public static class Status {
        public final Code code;
        public final String message;

        public Status(Code code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Package-private, so instances are created from within this package. The staging flag selects
     * the server config that createSdk builds. It is kept for isStaging and usingTestServers,
     * which return the same value.
     */
    SynapseAuthenticationModel(Context context, boolean isStaging) {
        this.mTestServers = isStaging;
        mSdk = SynapseAuthenticationConfig.createSdk(context, isStaging);
        mContext = context;
        mAccountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
    }

    public boolean isStaging() {
        return mTestServers;
    }

    public boolean usingTestServers() {
        return mTestServers;
    }

    /**
     * Read from the account's stored data only, with no network call. Returns null when there is
     * no active account or the key was never set, for example before SetRazerId stored an id.
     */
    public String getRazerId() {
        String razerId = null;

        Account account = getOwnAccount();
        if (account != null) {
            razerId = mAccountManager.getUserData(account, "com.tallavik.account.sso.id");
        }

        return razerId;
    }


    /**
     * Returns OK with the AuthData only when the SDK login produced OAuth credentials; missing
     * credentials become AuthenticationException. UnknownException, BadRequestException and
     * InvalidTokenException are rewrapped as ServerErrorException, keeping the message. 2FA, TOS,
     * unverified-id and IO failures reach the caller unchanged. The cast assumes Login returns
     * AuthData.
     */
    public Pair<Status, Data> LoginWithEmail(String email, String password
            , String machine_id, String read_token_id, String final_token_id)
            throws LoginIDNotVerifiedException,
            Requires2FaException, IOException, RequiresTOSException, ServerErrorException, AuthenticationException {
        try {
            Data data = null;
            try {
                Data result = mSdk.Login(email, password, machine_id, read_token_id, final_token_id);
                AuthData authData = (AuthData) result;
                if (authData.getOAuthCredentials() != null) {
                    data = authData;
                } else {
                    Logger.d(TAG, "Auth randomToken was null!");
                    throw new AuthenticationException("Unable to login. Please try again.");
                }
            } catch (AuthenticationException ae) {
                ae.printStackTrace();
                throw ae;
            }
            // The email is cached only after success, so a failed attempt leaves the previously
            // cached email in place. ResendVerificationEmailWithRegistrationKey reads this value
            // later.
            AccountCacher.getInstance(mContext).setAccountEmail(email);
            Pair<Status, Data> result = new Pair<>(new Status(Code.OK, ""), data);
            return result;
        } catch (UnknownException | BadRequestException | InvalidTokenException e) {
            Logger.d(TAG, e.toString());
            throw new ServerErrorException(e.getMessage());
        }
    }

    /**
     * Direct passthroughs to the SDK. No account state is read or written here, so callers must
     * store any resulting login themselves.
     */
    public SSILoginResponse linkAccount(String link_key, String token, String uuid, String clientId, String totp) throws Exception {
        return mSdk.linkAccount(link_key, token, uuid, clientId, totp);
    }

    public SSILoginResponse loginWithThirdPartyResume(String session_token, String read_token, String consentToken) throws Requires2FaException, GeneralSecurityException, RequiresTOSException, InvalidAccessTokenException, IOException, SSIConflictException, UnableToExtactEmail {
        return mSdk.loginWithThirdPartyResume(session_token, read_token, consentToken);
    }

    /**
     * @param token third party access token
     * @return login response of the third party login
     */
    public SSILoginResponse loginWithThirdParty(String token, String provider, String clientId, @Nullable String machineId) throws Requires2FaException, GeneralSecurityException, RequiresTOSException, InvalidAccessTokenException, IOException, SSIConflictException, UnableToExtactEmail {
        return mSdk.loginWithThirdParty(token, provider, clientId, machineId);
    }

    /**
     * Exchanges an access token for a browser session cookie and installs it in the WebView
     * CookieManager. It is synchronized on this instance, as are the token refresh methods, so a
     * cookie refresh never interleaves with them. Returns the exact cookie text that was set.
     * Returns null when the server reply is not the expected JSON, because the JSONException is
     * swallowed before the string is assigned.
     */
    public synchronized String getAndsetUserBrowerCookies(String access_token, String uuid) throws UsageException, WSException, IOException, Requires2FaException, InvalidAccessTokenException, UnauthorizedException {
        Log.e("cookie", "cookie refresh");
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieManagerCookieString = null;
        // This network call is made before the try, so IO and SDK errors propagate while only JSON
        // parsing errors are absorbed below.
        String stringJob = mSdk.getUserSessionCookie(access_token, SynapseAuthenticationConfig.APP_CLIENT_ID, uuid);

        try {
            JSONObject jobj = new JSONObject(stringJob);

            HashMap<String, String> cookieMap = new HashMap<>();
            // Expects an object under "_rzru". Its "value" field becomes the cookie's own value
            // and every other field (expires, maxage, domain, path) becomes an attribute. A
            // missing attribute is written as the text "null", for example "path=null;".
            JSONObject jobRu = jobj.getJSONObject("_rzru");
            Iterator<String> keys = jobRu.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                String strVal = jobRu.getString(key);
                // The comparison ignores case, so "Value" and "VALUE" are renamed as well.
                if (key.equalsIgnoreCase("value")) {
                    key = "_rzru";
                }
                cookieMap.put(key, strVal);
            }


            StringBuffer cookieStr = new StringBuffer();

            // The name=value pair has to come first for CookieManager to read it as the cookie;
            // the attributes follow in a fixed order.
            cookieStr.append("_rzru=" + cookieMap.get("_rzru") + ";\n");
            cookieStr.append("expires=" + cookieMap.get("expires") + ";\n");
            cookieStr.append("maxage=" + cookieMap.get("maxage") + ";\n ");
            cookieStr.append("domain=" + cookieMap.get("domain") + ";\n");
            cookieStr.append("path=" + cookieMap.get("path") + ";\n");
            cookieStr.append("SameSite=Lax; ");

            cookieManager.setAcceptCookie(true);
            cookieManagerCookieString = cookieStr.toString();
            Logger.d("cookieString prepared");
            // The host comes from the SDK's configured OAuth URL. If that URL equals the one
            // checked here it is swapped for another base URL before parsing, so the cookie lands
            // on the host the web flow uses.
            String host = OAuthRequest.URL;
            if (host.equalsIgnoreCase("https://oauth2.legacy-vendor.example")) {
                host = "https://oauth2.vendor.example";
            }

            Uri uri = Uri.parse(host);
            host = uri.getHost();
            Log.e("vendorAPI", "cookie injecting:" + host);
            // setCookie is keyed by the host string. When the parsed host equals the checked name,
            // a second copy goes to another host so pages on either host carry the session.
            cookieManager.setCookie(host, cookieManagerCookieString);
            if (host.equals("oauth2.vendor-main.example")) {
                cookieManager.setCookie("oauth2.vendor.example", cookieManagerCookieString);
            }
            // flush writes the cookies to persistent storage now instead of waiting for
            // CookieManager's own sync.
            cookieManager.flush();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cookieManagerCookieString;
    }


    /**
     * Callback for injectCookiesToWebview, invoked on the main thread from onPostExecute.
     */
    public interface CompleteListener {
        void onComplete(String cookieResult);

        void failed(Exception ex);
    }

    /**
     * Runs the token refresh and cookie exchange on the AsyncTask thread pool, because
     * refreshAndGetAccessToken throws NetworkOnMainThreadException on the main thread. It then
     * configures the WebView and reports back on the main thread. The WebView should load the
     * target page only after onComplete, or the request goes out without the session cookie.
     */
    public void injectCookiesToWebview(final WebView webview, final CompleteListener completeListener) {


        new AsyncTask<String, String, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                // Any exception is returned as the task result rather than thrown, so
                // onPostExecute can pass it to failed. This includes a NullPointerException when
                // no cached user data exists.
                try {
                    String access_token = refreshAndGetAccessToken();
                    UserDataV7 userDataV7 = getCachedUserData();
                    String uuid = userDataV7.getUUID();
                    return getAndsetUserBrowerCookies(access_token, uuid);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object cookieReuslty) {
                super.onPostExecute(cookieReuslty);
                try {
                    CookieManager cookieManager = CookieManager.getInstance();
                    // Third-party cookies are allowed per WebView instance, so this must be set on
                    // this particular view. DOM storage and JavaScript are switched on for the
                    // pages that use the session.
                    cookieManager.setAcceptThirdPartyCookies(webview, true);


                    webview.getSettings().setDomStorageEnabled(true);

                    webview.getSettings().setAppCacheEnabled(true);
                    webview.getSettings().setAllowContentAccess(true);
                    webview.getSettings().setAllowFileAccess(true);
                    webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    webview.getSettings().setJavaScriptEnabled(true);

                    // A plain WebViewClient keeps navigation inside this WebView rather than
                    // handing links to an external browser.
                    webview.setWebViewClient(new WebViewClient());
                    // getWebChromeClient exists only from API 26, hence the version guard; a
                    // chrome client that is already set is kept.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (webview.getWebChromeClient() == null) {
                            webview.setWebChromeClient(new WebChromeClient());
                        }
                    }

                    if (completeListener != null) {
                        // The instanceof test separates success from failure: a String is the
                        // cookie text and anything else is cast to Exception. A null result (the
                        // JSON parse case) is not a String, so failed receives null.
                        if (cookieReuslty instanceof String) {
                            String result = (String) cookieReuslty;
                            completeListener.onComplete(result);
                        } else {
                            Exception e = (Exception) cookieReuslty;
                            completeListener.failed(e);
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Overload for a fresh login. It decrypts the AuthData's encrypted OAuth string to get the
     * access token, then uses the token overload, so both share the same cookie building and host
     * rules.
     */
    public String getAndsetUserBrowerCookies(AuthData authData, String uuid) throws UsageException, WSException, IOException, Requires2FaException, InvalidAccessTokenException, UnauthorizedException {

        com.tallavik.android.synapsesdk.cop.Token token = mSdk.decryptOauthString(authData.getOAuthCredentials());
        return getAndsetUserBrowerCookies(token.accessToken, uuid);

    }

    public boolean sendRecoveryEmail(String email) throws Exception {
        return mSdk.sendRecoveryEmail(email);
    }

    public String resend2FA(String verify_id, String category) throws Exception {
        return mSdk.resend2FA(verify_id, category);
    }


    /**
     * Completes an SMS second-factor login. Returns null rather than throwing when the result has
     * no OAuth credentials. It also returns null when the SDK throws UnknownException,
     * BadRequestException, InvalidTokenException or ServerErrorException, so callers cannot tell
     * these cases apart. The declared exceptions still propagate. Unlike LoginWithEmail, it does
     * not cache the email.
     */
    public AuthData Login2FASMS(boolean isDummy, String sms_2fa, String search_phone_id, String identifier, @Nullable String roleID) throws LoginIDNotVerifiedException,
            Requires2FaException, AuthenticationException, IOException {
        AuthData authData = null;
        try {
            final Data result = mSdk.Login2FASMS(isDummy, sms_2fa, search_phone_id, identifier, roleID);
            authData = (AuthData) result;

            if (authData.getOAuthCredentials() == null) {
                Logger.d(TAG, "Auth randomToken was null!");
                authData = null;
            }

        } catch (UnknownException | BadRequestException | InvalidTokenException | ServerErrorException e) {
            Logger.d(TAG, e.toString());

        }
        return authData;
    }

    public boolean removeTrustedDevice(String uuid, String cop_session, String fingerPrint) throws IOException {
        return mSdk.removeTrustedDevice(uuid, cop_session, fingerPrint);
    }

    /**
     * Convenience overload that supplies the user id and a session token itself.
     * refreshAndGetCopSessionToken may force a full refresh first, and it throws when called on
     * the main thread. If getCachedUserData returns null, this throws a NullPointerException.
     */
    public boolean removeTrustedDevice(String deviceidfinger) throws IOException, BadRequestException, UnknownException, AuthenticationException, NotLoggedInException, InvalidAccessTokenException, LoginIDNotVerifiedException, InvalidRefreshTokenException, InvalidTokenException, ServerErrorException {
        UserDataV7 userDataV7V2 = getCachedUserData();

        String cop_session = refreshAndGetCopSessionToken();

        return removeTrustedDevice(userDataV7V2.getUUID(), cop_session, deviceidfinger);
    }

    /**
     * Hands the given account to the SDK together with the stored access token from getAuthToken.
     * That token is read without any refresh and may be null.
     */
    public void setAccount(@Nullable Account account, String uuid) {
        String accessToken = getAuthToken();
        mSdk.setAccount(account, uuid, accessToken);
    }

    public List<String> generateBackupCodes(String uuid, String cop_session, String totp) throws IOException, AuthenticationException, WSException {
        return mSdk.generateBackupCodes(uuid, cop_session, totp);
    }

    /**
     * Same contract as Login2FASMS, for an authenticator-app code: returns null when credentials
     * are missing or on any of the four caught exception types.
     */
    public AuthData Login2FAAuthenticator(boolean isDummy, String authenticator_code, String channel_type, String identifier, @Nullable String roleID) throws LoginIDNotVerifiedException,
            Requires2FaException, AuthenticationException, IOException {
        AuthData authData = null;
        try {
            final Data result = mSdk.Login2FAAuthenticator(isDummy, authenticator_code, channel_type, identifier, roleID);
            authData = (AuthData) result;

            if (authData.getOAuthCredentials() == null) {
                Logger.d(TAG, "Auth randomToken was null!");
                authData = null;
            }

        } catch (UnknownException | BadRequestException | InvalidTokenException | ServerErrorException e) {
            Logger.d(TAG, e.toString());

        }
        return authData;
    }

    /**
     * Maps reset failures to a Status. A first error code of 9999 is checked before the message
     * text and gives NO_NETWORK. Otherwise a message containing "Could not connect to server" also
     * gives NO_NETWORK, one containing "Invalid Email" gives INVALID_EMAIL, and everything else
     * gives COP. Example: errors [9999] give NO_NETWORK whatever the message says.
     */
    public com.tallavik.cux.custom.Status<Code> ResetPassword(String email) {
        try {
            mSdk.resetPassword(email);
        } catch (CopException e) {
            Logger.d(TAG, e.toString());
            if (e.GetErrors().size() > 0 && ((Integer) e.GetErrors().get(0)).intValue() == 9999) {
                return new com.tallavik.cux.custom.Status<>(Code.NO_NETWORK, e.GetMessage());
            }

            if (e.getMessage() != null && e.getMessage().contains("Could not connect to server")) {
                return new com.tallavik.cux.custom.Status<>(Code.NO_NETWORK, e.getMessage());
            } else if (e.getMessage() != null && e.getMessage().contains("Invalid Email")) {
                return new com.tallavik.cux.custom.Status<>(Code.INVALID_EMAIL, e.GetMessage());
            }

            return new com.tallavik.cux.custom.Status<>(Code.COP, e.GetMessage());
        }
        return new com.tallavik.cux.custom.Status<>(Code.OK);
    }

    /**
     * Logs in again with the account's stored session, in this order: authenticator signature
     * check, stored last-login time, optional conversion, SSO login. A missing or empty last-login
     * time returns OK with null data, so callers must check the data as well as the code. Unlike
     * LoginWithSSO, the SSO login goes through logginSSO with the current time, and the conversion
     * is not retried.
     */
    public Pair<Status, AuthData> LoginWithSSONoRevoke(Account desiredAccount, boolean shouldFetchOauthToken) throws IOException {
        Pair<Status, AuthData> result;
        if (!canAccessAccount()) {
            try {
                // The toast is throttled to one per 5 s. Any failure to show it, for example on a
                // thread without a Looper, is only logged, so the AUTHENTICATION status is still
                // returned.
                showAuthenticatorErrorToast();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            result = new Pair<>(new Status(Code.AUTHENTICATION, mContext.getString(R.string.cux_loginsso_noaccess)), null);
        } else {
            try {
                AccountManager accountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
                String last_login_time = accountManager.getUserData(desiredAccount, "com.tallavik.cux.base.LAST_LOGIN_TIME");

                if (last_login_time == null || last_login_time.isEmpty()) {
                    result = new Pair<>(new Status(Code.OK, ""), null);
                    return result;

                }
                // A non-numeric stored time throws NumberFormatException, which none of the
                // catches below handle, so it reaches the caller.
                long timestamp = Long.parseLong(last_login_time);
                IRazerUser razerUser = getRazerUser();
                // The token always comes from the active account, even when desiredAccount is
                // another one; only the client id, service code and scope are read from
                // desiredAccount.
                Token currentOAuthToken = getOAuthToken(getOwnAccount());
                String clientID = null;
                String serviceCode = null;
                String scope = null;
                if (shouldFetchOauthToken) {
                    clientID = accountManager.getUserData(desiredAccount, "com.tallavik.account.oauth.client_id");
                    serviceCode = accountManager.getUserData(desiredAccount, "com.tallavik.account.oauth.service_code");
                    scope = accountManager.getUserData(desiredAccount, "com.tallavik.account.oauth.scope");
                    // A successful conversion also refreshes the shared static cache, so
                    // refreshAndGetAccessToken can reuse this token for the next 55 minutes.
                    currentOAuthToken = mSdk.ConvertOAuthCredentials(getRazerUser(), currentOAuthToken, clientID, serviceCode, scope);
                    if (currentOAuthToken != null) {
                        lastCopSessionRefresh = System.currentTimeMillis();
                        lastAcessToken = currentOAuthToken.accessToken;
                    }
                    if (currentOAuthToken == null) {
                        result = new Pair<>(new Status(Code.NOT_LOGGED_IN, mContext.getString(R.string.cux_loginsso_failed_no_data)), null);
                        return result;
                    }
                }
                AuthData authData = logginSSO(razerUser, currentOAuthToken, true);

                if (authData != null) {
                    AccountCacher.getInstance(mContext).setAccountEmail(desiredAccount.name);
                    result = new Pair<>(new Status(Code.OK, ""), authData);
                } else {
                    result = new Pair<>(new Status(Code.NOT_LOGGED_IN, mContext.getString(R.string.cux_loginsso_failed_no_data)), null);
                }
                return result;
            } catch (IOException ex) {
                throw ex;
            } catch (InvalidAccessTokenException ex) {
                Log.w(TAG, "Access randomToken was invalid, login again.");
                result = new Pair<>(new Status(Code.INVALID_REFRESH_TOKEN, mContext.getString(R.string.cux_loginsso_invalid_token)), null);
                return result;
            } catch (LoginIDNotVerifiedException | AuthenticationException | UnknownException | InvalidTokenException | InvalidRefreshTokenException ex) {
                // Failed to login/refresh, failed to get privileged info
                result = new Pair<>(new Status(Code.AUTHENTICATION, mContext.getString(R.string.cux_loginsso_authentication)), null);
                ex.printStackTrace();
                return result;
            } catch (BadRequestException ex) {
                // Failed to login/refresh, failed to get privileged info
                result = new Pair<>(new Status(Code.COP, "Couldn't form request to server - please log in again."), null);
                ex.printStackTrace();
                return result;
            } catch (ServerErrorException ex) {
                // Failed to login/refresh, failed to get privileged info
                result = new Pair<>(new Status(Code.SERVER_ERROR, "Server currently unavailable - please try again in a few minutes."), null);
                ex.printStackTrace();
                return result;
            }
        }
        return result;
    }

    /**
     * Same flow as LoginWithSSONoRevoke, with two differences. The SDK's LoginSSONoRevoke gets the
     * stored last-login timestamp instead of the current time. A NullPointerException during
     * conversion gets one identical second attempt. A NullPointerException anywhere else in the
     * try, or from that second attempt, becomes an AUTHENTICATION status instead of escaping.
     */
    public Pair<Status, AuthData> LoginWithSSO(Account desiredAccount, boolean shouldFetchOauthToken) throws IOException {
        Pair<Status, AuthData> result;
        if (!canAccessAccount()) {
            try {
                showAuthenticatorErrorToast();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            result = new Pair<>(new Status(Code.AUTHENTICATION, mContext.getString(R.string.cux_loginsso_noaccess)), null);
        } else {
            try {
                AccountManager accountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
                String last_login_time = accountManager.getUserData(desiredAccount, "com.tallavik.cux.base.LAST_LOGIN_TIME");

                if (last_login_time == null || last_login_time.isEmpty()) {
                    result = new Pair<>(new Status(Code.OK, ""), null);
                    return result;

                }
                // Parsed here and passed to the SDK login below; a malformed value throws
                // NumberFormatException to the caller.
                long timestamp = Long.parseLong(last_login_time);
                IRazerUser razerUser = getRazerUser();
                Token currentOAuthToken = getOAuthToken(getOwnAccount());
                String clientID = null;
                String serviceCode = null;
                String scope = null;
                if (shouldFetchOauthToken) {
                    clientID = accountManager.getUserData(desiredAccount, "com.tallavik.account.oauth.client_id");
                    serviceCode = accountManager.getUserData(desiredAccount, "com.tallavik.account.oauth.service_code");
                    scope = accountManager.getUserData(desiredAccount, "com.tallavik.account.oauth.scope");
                    try {
                        currentOAuthToken = mSdk.ConvertOAuthCredentials(getRazerUser(), currentOAuthToken, clientID, serviceCode, scope);
                        if (currentOAuthToken != null) {
                            lastAcessToken = currentOAuthToken.accessToken;
                            lastCopSessionRefresh = System.currentTimeMillis();
                        }
                    } catch (NullPointerException ex) {
                        currentOAuthToken = mSdk.ConvertOAuthCredentials(getRazerUser(), currentOAuthToken, clientID, serviceCode, scope);
                        if (currentOAuthToken != null) {
                            lastAcessToken = currentOAuthToken.accessToken;
                            lastCopSessionRefresh = System.currentTimeMillis();
                        }
                    }

                    if (currentOAuthToken == null) {
                        result = new Pair<>(new Status(Code.NOT_LOGGED_IN, mContext.getString(R.string.cux_loginsso_failed_no_data)), null);
                        return result;
                    }
                }
                // The AuthData is returned to the caller; this method does not store it on the
                // account.
                AuthData authData = mSdk.LoginSSONoRevoke(razerUser, currentOAuthToken, timestamp);

                if (authData != null) {
                    AccountCacher.getInstance(mContext).setAccountEmail(desiredAccount.name);
                    result = new Pair<>(new Status(Code.OK, ""), authData);
                } else {
                    result = new Pair<>(new Status(Code.NOT_LOGGED_IN, mContext.getString(R.string.cux_loginsso_failed_no_data)), null);
                }
                return result;
            } catch (IOException ex) {
                throw ex;
            } catch (InvalidAccessTokenException ex) {
                Log.w(TAG, "Access randomToken was invalid, login again.");
                result = new Pair<>(new Status(Code.INVALID_REFRESH_TOKEN, mContext.getString(R.string.cux_loginsso_invalid_token)), null);
                return result;
            } catch (NullPointerException | LoginIDNotVerifiedException | AuthenticationException | UnknownException | InvalidTokenException | InvalidRefreshTokenException ex) {
                // Failed to login/refresh, failed to get privileged info
                result = new Pair<>(new Status(Code.AUTHENTICATION, mContext.getString(R.string.cux_loginsso_authentication)), null);
                ex.printStackTrace();
                return result;
            } catch (BadRequestException ex) {
                // Failed to login/refresh, failed to get privileged info
                result = new Pair<>(new Status(Code.COP, "Couldn't form request to server - please log in again."), null);
                ex.printStackTrace();
                return result;
            } catch (ServerErrorException ex) {
                // Failed to login/refresh, failed to get privileged info
                result = new Pair<>(new Status(Code.SERVER_ERROR, "Server currently unavailable - please try again in a few minutes."), null);
                ex.printStackTrace();
                return result;
            }
        }
        return result;
    }


    /**
     * Registers, then logs in, then sets the optional id and nickname, because both setters need a
     * logged-in account. An id containing '&' is rejected with INVALID_RAZERID_CHARS before any
     * network call. Only the first error code of a failed registration is examined. Codes 4013,
     * 4126, 4127 and 4037 become the declared exceptions; any other code, or an empty list,
     * becomes a CREATION status carrying the message.
     */
    public Pair<Status, Data> SignupWithEmail(String email, String password
            , boolean optin_emails, String userid, String nickname, String tosRead_token, String tosFinal_token)
            throws InvalidEmailException, RazerITakenException, InvalidRazerIdCharsException, InvalidRazerIdLengthException, InvalidNicknameLength {
        Status status;
        if (userid != null && userid.contains("&")) {
            return new Pair<>(new Status(Code.INVALID_RAZERID_CHARS, "Invalid chars"), null);
        }

        String result;
        try {
            result = mSdk.Register(email, password, optin_emails, userid, nickname, tosRead_token, tosFinal_token);
        } catch (AuthenticationException e) {
            if (!e.GetErrors().isEmpty()) {
                if (((Integer) e.GetErrors().get(0)).intValue() == 4013) {
                    throw new InvalidEmailException();

                }
                if (((Integer) e.GetErrors().get(0)).intValue() == 4126) {
                    throw new RazerITakenException();
                }
                if (((Integer) e.GetErrors().get(0)).intValue() == 4127) {
                    // Code 4127 is split by message text. A message containing "between 5" becomes
                    // the length exception and anything else the characters exception; both keep
                    // the server message.
                    if (e.getMessage() != null && e.getMessage().contains("between 5")) {
                        throw new InvalidRazerIdLengthException(e.getMessage());
                    } else {
                        throw new InvalidRazerIdCharsException(e.getMessage());
                    }
                } else if (((Integer) e.GetErrors().get(0)).intValue() == 4037) {
                    throw new InvalidNicknameLength();
                }
            }

            Logger.d(TAG, e.toString());
            status = new Status(Code.CREATION, e.getMessage());
            Pair<Status, Data> resultBad = new Pair<Status, Data>(status, null);
            return resultBad;
        }
        // An empty or null registration result is treated as failure with a null message, even
        // though no exception was thrown.
        if (TextUtils.isEmpty(result)) {
            status = new Status(Code.CREATION, null);
            Pair<Status, Data> resultBad = new Pair<Status, Data>(status, null);
            return resultBad;

        } else {
            try {
                // Login to the backend after we've registered
                Pair<Status, Data> resultLogin = null;
                // Null machine and token ids are passed, so this login does not carry the TOS
                // tokens used for registration.
                resultLogin = LoginWithEmail(email, password, null, null, null);

                // Razer ID and nickname are set after login, since setting them requires a logged in account
                if (!TextUtils.isEmpty(userid)) {
                    // The Status results of SetRazerId and SetNickname are not checked, so the
                    // returned pair reflects only the login.
                    SetRazerId(userid);
                }
                if (!TextUtils.isEmpty(nickname)) {
                    SetNickname(nickname);
                }
                return resultLogin;

            } catch (LoginIDNotVerifiedException e) {
                status = new Status(Code.UNKNOWN, null);
                Pair<Status, Data> resultBad = new Pair<Status, Data>(status, null);
                return resultBad;
            } catch (Requires2FaException ex) {
                ex.printStackTrace();
                Data requireTFA = new RequireTFA(ex);
                Pair<Status, Data> resultBad = new Pair<Status, Data>(new Status(Code.UNKNOWN, ""), requireTFA);
                return resultBad;
            } catch (IOException ex) {
                ex.printStackTrace();
                Pair<Status, Data> resultBad = new Pair<Status, Data>(new Status(Code.NO_NETWORK, ""), null);
                return resultBad;
            } catch (Exception ex) {
                status = new Status(Code.UNKNOWN, null);
                Pair<Status, Data> resultBad = new Pair<Status, Data>(status, null);
                return resultBad;
            }
        }
    }

    /**
     * Uses the email cached by the last successful LoginWithEmail or SSO login, not the account
     * name. If nothing was cached, whatever AccountCacher returns is passed on.
     */
    public Status ResendVerificationEmailWithRegistrationKey(String verificationKey) {
        String email = AccountCacher.getInstance(mContext).getAccountEmail();

        Log.v(TAG, "ResendVerificationEmail: " + verificationKey + " email: " + email);
        try {
            mSdk.RequestVerification(email, LoginType.Email, verificationKey);
        } catch (AuthenticationException e) {
            return new Status(Code.AUTHENTICATION, e.getMessage());
        } catch (InvalidTokenException e) {
            return new Status(Code.TOKEN, e.getMessage());
        } catch (CopException e) {
            // Connection failures are recognised only by this substring of the message; the same
            // test recurs in the setters below, and other COP failures keep the COP code.
            if (e.getMessage() != null && e.getMessage().contains("Could not connect to server")) {
                return new Status(Code.NO_NETWORK, e.getMessage());
            }
            return new Status(Code.COP, e.getMessage());
        } catch (IOException e) {
            return new Status(Code.NO_NETWORK, e.getMessage());
        }
        return new Status(Code.OK, "");
    }

    /**
     * Uses the active account's name as the login id. With no active account, getOwnAccount
     * returns null and this line throws a NullPointerException.
     */
    public Status ResendVerificationEmail() {
        return ResendVerificationEmail(getOwnAccount().name);
    }

    /**
     * A null or empty login id is rejected locally with INVALID_EMAIL. After the request succeeds,
     * the cached user data is flagged dirty so getUserDataV7 fetches the new verification state.
     */
    public Status ResendVerificationEmail(String loginID) {
        Status status;
        if (TextUtils.isEmpty(loginID)) {
            status = new Status(Code.INVALID_EMAIL, "invalid email");
            return status;
        }
        try {
            mSdk.RequestVerification(getRazerUser(), loginID, LoginType.Email);

            final Account account = getOwnAccount();
            if (account != null) {
                // Mark the cached UserData as dirty so it is fetched again
                mAccountManager.setUserData(account, "com.tallavik.account.user_data_xml.dirty", Boolean.toString(true));
            }
        } catch (IOException e) {
            return new Status(Code.NO_NETWORK, e.getMessage());
        } catch (AuthenticationException e) {
            return new Status(Code.AUTHENTICATION, e.getMessage());
        } catch (InvalidTokenException e) {
            return new Status(Code.TOKEN, e.getMessage());
        } catch (CopException e) {
            if (e.getMessage() != null && e.getMessage().contains("Could not connect to server")) {
                return new Status(Code.NO_NETWORK, e.getMessage());
            }
            return new Status(Code.COP, e.getMessage());
        }
        return new Status(Code.OK, "");
    }

    /**
     * The password change goes through the same user-data PUT as the profile setters, with an
     * empty UserDataV7 plus the old and new passwords. When not logged in it throws
     * InvalidTokenException, not NotLoggedInException.
     */
    public void setNewPassword(String oldPassword, String newPassword) throws NotLoggedInException, InvalidTokenException, CopException, IOException {
        if (mSdk != null && isLoggedIn()) {
            UserDataV7 userData = new UserDataV7();
            mSdk.PutUserDataV7(getRazerUser(), oldPassword, newPassword, userData);
        } else {
            throw new InvalidTokenException();
        }
    }

    /**
     * Checks the length locally, PUTs the id, then copies it into the account's stored id so
     * getRazerId sees it without a refetch. Example: "abcd" (4 characters) returns COP with the
     * range message and makes no request.
     */
    public Status SetRazerId(String razerId) {
        try {
            if (mSdk != null && isLoggedIn()) {
                UserDataV7 userData = new UserDataV7();

                // A null razerId throws NullPointerException here, and none of the catches below
                // handle it.
                if (razerId.isEmpty()) {
                    return new Status(Code.COP, "Vendor Id can not be empty");
                } else if ((razerId.length() < ID_MIN_LENGTH) || (razerId.length() > ID_MAX_LENGTH)) {
                    return new Status(Code.COP, "Vendor Id must be between " + Integer.toString(ID_MIN_LENGTH)
                            + " and " + Integer.toString(ID_MAX_LENGTH) + " characters");
                }
                userData.SetRazerId(razerId);
                mSdk.PutUserDataV7(getRazerUser(), null, null, userData);
                Account account = getOwnAccount();
                if (account != null) {
                    mAccountManager.setUserData(account, "com.tallavik.account.sso.id", razerId);
                    // Mark the cached UserData as dirty so it is fetched again
                    mAccountManager.setUserData(account, "com.tallavik.account.user_data_xml.dirty", Boolean.toString(true));
                }
            }

        } catch (IOException e) {
            return new Status(Code.NO_NETWORK, e.getMessage());
        } catch (AuthenticationException e) {
            return new Status(Code.AUTHENTICATION, e.getMessage());
        } catch (NotLoggedInException e) {
            return new Status(Code.NOT_LOGGED_IN, e.getMessage());
        } catch (InvalidTokenException e) {
            try {
                refreshAndGetAccessToken();
            } catch (NotLoggedInException ex) {
                ex.printStackTrace();

            } catch (IOException ex) {
                ex.printStackTrace();

            } catch (InvalidRefreshTokenException ex) {
                ex.printStackTrace();
                logOut();
                return new Status(Code.OK, "");

            } catch (ServerErrorException ex) {
                ex.printStackTrace();

            }
            return new Status(Code.TOKEN, e.getMessage());
        } catch (CopException e) {
            if (e.getMessage() != null && e.getMessage().contains("Could not connect to server")) {
                return new Status(Code.NO_NETWORK, e.getMessage());
            }
            return new Status(Code.COP, e.getMessage());
        }
        return new Status(Code.OK, "");
    }

    /**
     * The nickname goes through a dedicated SDK call that takes the stored OAuth credentials
     * string and last-login time from getOAuthCredentials. On success the nickname is copied to
     * the account for getNickName and the user data is marked dirty. Example: a 2-character
     * nickname returns COP without any request.
     */
    public Status SetNickname(String nickname) {
        try {
            if (mSdk != null && isLoggedIn()) {
                if (nickname.isEmpty()) {
                    return new Status(Code.COP, "Vendor nickname can not be empty");
                } else if (nickname.length() < NICKNAME_MIN_LENGTH || nickname.length() > NICKNAME_MAX_LENGTH) {
                    return new Status(Code.COP, "Vendor nickname must be at least " + Integer.toString(NICKNAME_MIN_LENGTH) + " characters");
                }
                final Account account = getOwnAccount();
                if (account != null) {
                    Pair<String, Long> oAuth = getOAuthCredentials(getOwnAccount());
                    mSdk.SetNickname(getRazerUser(), oAuth.first, oAuth.second, nickname);
                    mAccountManager.setUserData(account, "com.tallavik.account.sso.nickname", nickname);
                    // Mark the cached UserData as dirty so it is fetched again
                    mAccountManager.setUserData(account, "com.tallavik.account.user_data_xml.dirty", Boolean.toString(true));
                }
            }
        } catch (IOException e) {
            return new Status(Code.NO_NETWORK, e.getMessage());
        } catch (AuthenticationException e) {
            return new Status(Code.AUTHENTICATION, e.getMessage());
        } catch (NotLoggedInException e) {
            return new Status(Code.NOT_LOGGED_IN, e.getMessage());
        } catch (InvalidTokenException e) {
            try {
                refreshAndGetAccessToken();
            } catch (NotLoggedInException ex) {
                ex.printStackTrace();

            } catch (IOException ex) {
                ex.printStackTrace();

            } catch (InvalidRefreshTokenException ex) {
                ex.printStackTrace();
                logOut();
                return new Status(Code.OK, "");
            } catch (ServerErrorException ex) {
                ex.printStackTrace();
            }
            return new Status(Code.TOKEN, e.getMessage());
        } catch (CopException e) {
            if (e.getMessage() != null && e.getMessage().contains("Could not connect to server")) {
                return new Status(Code.NO_NETWORK, e.getMessage());
            }
            return new Status(Code.COP, e.getMessage());
        }
        return new Status(Code.OK, "");
    }

    /**
     * Sends a partial UserDataV7 with only the birthdate set. Unlike SetRazerId and SetNickname,
     * it does not mark the cached user data dirty, so getUserDataV7 may return the old birthdate
     * until its 30 s window passes.
     */
    public Status SetBirthDate(Date birthdate) {
        try {
            if (mSdk != null && isLoggedIn()) {
                UserDataV7 userData = new UserDataV7();
                userData.SetBirthdate(birthdate);
                mSdk.PutUserDataV7(getRazerUser(), null, null, userData);
            }
        } catch (IOException e) {
            return new Status(Code.NO_NETWORK, e.getMessage());
        } catch (AuthenticationException e) {
            return new Status(Code.AUTHENTICATION, e.getMessage());
        } catch (NotLoggedInException e) {
            return new Status(Code.NOT_LOGGED_IN, e.getMessage());
        } catch (InvalidTokenException e) {
            try {
                refreshAndGetAccessToken();
            } catch (NotLoggedInException ex) {
                ex.printStackTrace();

            } catch (IOException ex) {
                ex.printStackTrace();

            } catch (InvalidRefreshTokenException ex) {
                ex.printStackTrace();
                logOut();
                return new Status(Code.OK, "");
            } catch (ServerErrorException ex) {
                ex.printStackTrace();
            }
            return new Status(Code.TOKEN, e.getMessage());
        } catch (CopException e) {
            if (e.getMessage() != null && e.getMessage().contains("Could not connect to server")) {
                return new Status(Code.NO_NETWORK, e.getMessage());
            }
            return new Status(Code.COP, e.getMessage());
        }
        return new Status(Code.OK, "");
    }

    /**
     * Posts the removal and flags the cached user data dirty only after the call returns. The
     * catch blocks rethrow each exception unchanged, so a failure leaves the dirty flag untouched.
     */
    public String removeEmail(String email) throws WSException, UsageException, UnauthorizedException, IOException {
        try {
            IRazerUser razerUser = getRazerUser();
            String result = mSdk.postRemoveEmail(razerUser, email);
            Account account = getOwnAccount();
            mAccountManager.setUserData(account, "com.tallavik.account.user_data_xml.dirty", Boolean.toString(true));
            return result;
        } catch (WSException e) {
            throw e;
        } catch (UsageException e) {
            throw e;
        } catch (UnauthorizedException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }


    /**
     * Same pattern as removeEmail, for an email change request.
     */
    public String changeEmail(String email) throws WSException, UsageException, UnauthorizedException, IOException {
        try {
            IRazerUser razerUser = getRazerUser();
            String result = mSdk.postEmailChange(razerUser, email);
            Account account = getOwnAccount();
            mAccountManager.setUserData(account, "com.tallavik.account.user_data_xml.dirty", Boolean.toString(true));
            return result;
        } catch (WSException e) {
            throw e;
        } catch (UsageException e) {
            throw e;
        } catch (UnauthorizedException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Returns OK only when the PUT reports true. A false result, a missing user or not being
     * logged in all end in the generic UNKNOWN status.
     */
    public Status SetGender(Gender gender) {
        if (mSdk != null && isLoggedIn()) {
            UserDataV7 userData = new UserDataV7();
            userData.SetGender(gender);

            IRazerUser user = getRazerUser();
            if (user != null) {
                try {
                    if (mSdk.PutUserDataV7(user, null, null, userData)) {
                        return new Status(Code.OK, "");
                    }
                } catch (NotLoggedInException e) {
                    return new Status(Code.NOT_LOGGED_IN, e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    return new Status(Code.NO_NETWORK, "");
                } catch (CopException e) {
                    if (e.getMessage() != null && e.getMessage().contains("Could not connect to server")) {
                        return new Status(Code.NO_NETWORK, e.getMessage());
                    }
                    return new Status(Code.COP, e.getMessage());
                } catch (InvalidTokenException e) {
                    return new Status(Code.TOKEN, e.getMessage());
                }
            }
        }
        return new Status(Code.UNKNOWN, "Unable to set gender. Please try again.");
    }

    /**
     * A null account means the active one. Returns the raw stored SSO credentials string, or null
     * when there is no account or nothing is stored.
     */
    @Nullable
    public String getSSOCredentials(Account desiredAccount) {
        if (desiredAccount == null) {
            desiredAccount = getOwnAccount();
        }
        if (desiredAccount != null) {
            AccountManager accountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
            if (desiredAccount != null) {
                String sso_credentials = accountManager.getUserData(desiredAccount, "com.tallavik.cux.base.SSO_CREDENTIALS");

                return sso_credentials;
            }
        }
        return null;
    }

    /**
     * Returns the encrypted OAuth credentials string paired with the stored last-login epoch. The
     * pair is returned whenever a login time exists, even if the credentials string is null, so
     * callers must check the first value. Returns null when there is no account or no login time.
     */
    @Nullable
    public Pair<String, Long> getOAuthCredentials(@Nullable Account desiredAccount) {
        if (desiredAccount == null) {
            desiredAccount = getOwnAccount();
        }
        if (desiredAccount != null) {
            String oauth_credentials = mAccountManager.getUserData(desiredAccount, "com.tallavik.account.oauth.credentials");

            String last_login_time = mAccountManager.getUserData(desiredAccount, "com.tallavik.cux.base.LAST_LOGIN_TIME");
            if (last_login_time != null) {

                Long epoch = Long.parseLong(last_login_time);

                return new Pair<>(oauth_credentials, epoch);
            }
        }
        return null;
    }

    /**
     * Validates against the current time, whereas getOAuthToken validates against the stored
     * last-login time, so the same string can give different results from the two.
     */
    public com.tallavik.android.synapsesdk.cop.Token decryptOauth(String oauthString) {
        return mSdk.ValidateAndGetRefreshToken(oauthString, System.currentTimeMillis());
    }

    /**
     * Builds the SDK user only when an active account exists, isLoggedIn holds, and the uuid,
     * session token and decoded OAuth token are all present; otherwise returns null. Because it
     * calls isLoggedIn, each call rereads the account data and checks the refresh token. An
     * IllegalArgumentException from AccountManager is caught and also gives null.
     */
    public IRazerUser getRazerUser() {
        try {
            com.tallavik.android.synapsesdk.cop.Token oAuthToken;
            IRazerUser result = null;

            AccountManager accountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);


            Account account = getOwnAccount();
            if (account != null && isLoggedIn()) {
                String uuid = accountManager.getUserData(account, "com.tallavik.account.uuid");
                String sessionToken = accountManager.getUserData(account, "com.tallavik.account.session_token");
                oAuthToken = getOAuthToken(account);

                if (uuid != null && sessionToken != null && oAuthToken != null) {
                    result = new RazerUser(uuid, sessionToken, account.name, account, oAuthToken);
                }
            }
            return result;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the stored encrypted OAuth string through the SDK, validated against the stored
     * last-login time. Returns null when the account, the credentials or the time is missing, or
     * when the credentials string is empty.
     */
    @Nullable
    public com.tallavik.android.synapsesdk.cop.Token getOAuthToken(@Nullable Account desiredAccount) {
        if (desiredAccount == null) {
            desiredAccount = getOwnAccount();
        }
        if (desiredAccount != null) {
            AccountManager accountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
            String oauthCred = accountManager.getUserData(desiredAccount, "com.tallavik.account.oauth.credentials");

            String last_login_time = accountManager.getUserData(desiredAccount, "com.tallavik.cux.base.LAST_LOGIN_TIME");
            if (last_login_time != null && oauthCred != null) {
                Long epoch = Long.parseLong(last_login_time);

                if (!TextUtils.isEmpty(oauthCred)) {
                    return mSdk.ValidateAndGetRefreshToken(oauthCred, epoch);
                }
            }

        }
        return null;
    }

    public com.tallavik.android.synapsesdk.cop.Token getTokenFromEncryptedString(String encrypedString) {
        return mSdk.decryptOauthString(encrypedString);
    }

    /**
     * Cancels the alarm set by startPeriodicRefresh. The cancel matches only because the intent
     * target, the request code 22 and the flags are the same in both places.
     */
    public void stopPeriodictRefresh() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent refreshIntent = new Intent(mContext, IntentServiceTokenRefresh.class);
        PendingIntent pi = PendingIntent.getService(mContext, 22, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
    }

    /**
     * Schedules IntentServiceTokenRefresh to repeat every interval and returns the first trigger
     * time. Example: called at t ms, it first fires at t + 2,700,000. Any earlier schedule for the
     * same PendingIntent is cancelled first.
     */
    public long startPeriodicRefresh() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent refreshIntent = new Intent(mContext, IntentServiceTokenRefresh.class);
        PendingIntent pi = PendingIntent.getService(mContext, 22, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long interval = 2700000L; // 45 minutes
        long nextScheduleMs = System.currentTimeMillis() + interval;
        am.cancel(pi);
        // The trigger time is wall clock time, so an RTC alarm type is used
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                nextScheduleMs, interval, pi);

        return nextScheduleMs;
    }

    /**
     * Converts the active account's stored token using its stored client id, service code and
     * scope, and returns the new access token. It updates neither the static cache nor the stored
     * account data. Returns null on the six caught SDK failures.
     */
    public synchronized String refresAccesBasedOriginalRefresh() throws IOException, ServerErrorException, InvalidRefreshTokenException {
        AccountManager accountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
        Account account = getOwnAccount();
        String client_id = accountManager.getUserData(account, "com.tallavik.account.oauth.client_id");
        String service_code = accountManager.getUserData(account, "com.tallavik.account.oauth.service_code");
        String scope = accountManager.getUserData(account, "com.tallavik.account.oauth.scope");
        IRazerUser razerUser = getRazerUser();

        Token token = razerUser.GetOAuthToken();

        try {
            Token newTOken = mSdk.ConvertOAuthCredentials(razerUser, token, client_id, service_code, scope);
            return newTOken.accessToken;
        } catch (BadRequestException e) {
            e.printStackTrace();
        } catch (InvalidTokenException e) {
            e.printStackTrace();
        } catch (UnknownException e) {
            e.printStackTrace();
        } catch (InvalidAccessTokenException e) {
            e.printStackTrace();
        } catch (LoginIDNotVerifiedException e) {
            e.printStackTrace();
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Refreshes fully, ignoring the cache. A token issued for another client id is converted
     * first, then an SSO login yields new AuthData. That data is written to the account before the
     * user is rebuilt and the static cache updated. If the SSO login fails, it returns the current
     * token's access token without touching the cache, so the value returned may be the old one.
     */
    public synchronized String forceAccessTokenRefresh() throws NotLoggedInException, IOException, InvalidRefreshTokenException, ServerErrorException, NetworkOnMainThreadException {
        IRazerUser razerUser = getRazerUser();
        // The thread check comes before any network call made by this method.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new NetworkOnMainThreadException();
        }
        if (!isLoggedIn()) {
            throw new NotLoggedInException();
        }

        Token token = razerUser.GetOAuthToken();
        AccountManager accountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
        Account account = getOwnAccount();

        String client_id = accountManager.getUserData(account, "com.tallavik.account.oauth.client_id");
        String service_code = accountManager.getUserData(account, "com.tallavik.account.oauth.service_code");
        String scope = accountManager.getUserData(account, "com.tallavik.account.oauth.scope");
        // Example: a stored client id equal to APP_CLIENT_ID, ignoring case, skips conversion; any
        // other value is converted.
        boolean isOldToken = (!client_id.equalsIgnoreCase(SynapseAuthenticationConfig.APP_CLIENT_ID)) ? true : false;
        if (isOldToken) {
            // Conversion failures are only logged, so the unconverted token goes on to the SSO
            // login.
            try {
                token = mSdk.ConvertOAuthCredentials(getRazerUser(), token, client_id, service_code, scope);
            } catch (BadRequestException e) {
                e.printStackTrace();
            } catch (InvalidTokenException e) {
                e.printStackTrace();
            } catch (UnknownException e) {
                e.printStackTrace();
            } catch (InvalidAccessTokenException e) {
                e.printStackTrace();
            } catch (LoginIDNotVerifiedException e) {
                e.printStackTrace();
            } catch (AuthenticationException e) {
                e.printStackTrace();
            }
        }

        AuthData authData = null;
        try {
            authData = logginSSO(razerUser, token, true);
        } catch (BadRequestException e) {
            e.printStackTrace();
        } catch (InvalidTokenException e) {
            e.printStackTrace();
        } catch (LoginIDNotVerifiedException e) {
            e.printStackTrace();
        } catch (InvalidAccessTokenException e) {
            e.printStackTrace();
        } catch (UnknownException e) {
            e.printStackTrace();
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
        if (authData != null) {
            // The new session and tokens are saved to the account before getRazerUser rereads
            // them; in the other order the previous token would be returned.
            LoginUtils.setAccountData(getOwnAccount(), mAccountManager, null, authData, null, null, false);

            razerUser = getRazerUser();

            if (razerUser == null) {
                throw new NotLoggedInException();
            } else {
                token = razerUser.GetOAuthToken();
                String newAccessToken = token.accessToken;
                lastAcessToken = newAccessToken;
                lastCopSessionRefresh = System.currentTimeMillis();
                return newAccessToken;

            }
        }
        // Reached when the SSO login failed. The cache timestamp is not advanced, so the next
        // refreshAndGetAccessToken tries again.
        return token.accessToken;
    }

    /**
     * Returns lastAcessToken when it is non-empty and was refreshed less than 3,300,000 ms ago;
     * otherwise it forces a refresh. Example: a refresh 40 minutes ago (2,400,000 ms) is reused,
     * while one 56 minutes ago calls forceAccessTokenRefresh. Being synchronized, concurrent
     * callers run one at a time, and a caller queued behind a successful refresh gets the cached
     * token.
     */
    public synchronized String refreshAndGetAccessToken() throws NotLoggedInException, IOException, InvalidRefreshTokenException, ServerErrorException, NetworkOnMainThreadException {
        IRazerUser razerUser = getRazerUser();
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new NetworkOnMainThreadException();
        }
        if (!isLoggedIn()) {
            throw new NotLoggedInException();
        }

        long current = System.currentTimeMillis();
        long diff = current - lastCopSessionRefresh;
        // Cached access token is reused for 55 minutes
        if (diff < 3300000L && !TextUtils.isEmpty(lastAcessToken)) {
            return lastAcessToken;
        } else {
            return forceAccessTokenRefresh();
        }
    }


    public String getJwtAccessToken() {
        return "THIS_WILL_BE_THE_TOKEN:" + System.currentTimeMillis();
    }


    /**
     * Returns the SDK user's session token. A refresh is forced first when the shared timestamp is
     * 0 or older than 79,200,000 ms. Access-token refreshes advance the same timestamp, so a
     * recent access refresh also postpones this one. Example: a last refresh 23 hours ago gives a
     * diff of 82,800,000, which exceeds the limit.
     */
    public synchronized String refreshAndGetCopSessionToken() throws NotLoggedInException, IOException, InvalidRefreshTokenException, ServerErrorException, NetworkOnMainThreadException {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new NetworkOnMainThreadException();
        }
        if (!isLoggedIn()) {
            throw new NotLoggedInException();
        }
        IRazerUser razerUser = getRazerUser();

        if (razerUser == null) {
            throw new NotLoggedInException();
        } else {
            long current = System.currentTimeMillis();
            long lastRefresh = 79200000L; // 22 hours
            long diff = current - lastCopSessionRefresh;
            String copSession = null;
            if (lastCopSessionRefresh == 0 || diff > lastRefresh) {
                forceAccessTokenRefresh();
                // The user is rebuilt after the refresh because the old object still holds the
                // previous session and tokens.
                razerUser = getRazerUser();
                if (razerUser == null) {
                    throw new NotLoggedInException();
                }
                Token token = razerUser.GetOAuthToken();
                Log.e("vendorAPI", "access and refresh tokens renewed");

                copSession = razerUser.GetToken();

                lastCopSessionRefresh = System.currentTimeMillis();
                lastAcessToken = token.accessToken;

            } else {
                copSession = razerUser.GetToken();
            }

            return copSession;
        }
    }

    /**
     * Reads the stored access token with no refresh or expiry check; returns null when no user can
     * be built.
     */
    public String getAuthToken() {
        IRazerUser razerUser = getRazerUser();
        if (razerUser != null) {
            Token token = razerUser.GetOAuthToken();
            if (token != null) {
                return token.accessToken;
            }
        }
        return null;
    }

    /**
     * True only when all of these hold: an active account has SSO credentials stored, it has an
     * OAuth credentials string and a last-login time, and the SDK accepts those credentials as a
     * valid refresh token for that time. The credentials come from user data, or from the account
     * password for the older storage. A non-numeric stored time throws NumberFormatException.
     */
    public synchronized boolean isLoggedIn() {
        boolean retVal = false;
        Account account = getOwnAccount();
        if (account != null) {
            String userData = mAccountManager.getUserData(account, "com.tallavik.cux.base.SSO_CREDENTIALS");
            if (userData != null) {
                mAccountManager.getUserData(account, "com.tallavik.cux.base.SSO_CREDENTIALS");

                // Backwards compatible storage method  for credentials for refresh token
                String credsAsPassword = mAccountManager.getUserData(account, "com.tallavik.account.oauth.credentials");
                if (credsAsPassword == null) {
                    credsAsPassword = mAccountManager.getPassword(account);
                }

                String lastLoginTimestamp = mAccountManager.getUserData(account, "com.tallavik.cux.base.LAST_LOGIN_TIME");
                // IsValidRefreshToken checks if the stored refresh token is still valid
                if (credsAsPassword != null && lastLoginTimestamp != null) {
                    final long time = Long.parseLong(lastLoginTimestamp);
                    if (mSdk != null) {
                        retVal = mSdk.IsValidRefreshToken(credsAsPassword, time);
                    } else {
                        Logger.d(TAG, "isLoggedIn - SynapseSDK is null");
                    }
                } else {
                    Logger.d(TAG, "isLoggedIn - oAuthCredentials or lastLoginString is null");
                }
            } else {
                Logger.d(TAG, "isLoggedIn - couldn't find account registered to AccountManager");
            }
        }
        return retVal;
    }


    /**
     * Signs out locally without deleting accounts. It clears the static token cache and the cached
     * user data, and wipes the marketing preferences. It then marks every account of the app type
     * and of the cert type inactive, drops WebView cookies and logs out of the Facebook login SDK.
     * Returns true.
     */
    public boolean setAllAccountsToInactive() {
        lastAcessToken = null;
        lastCopSessionRefresh = 0;
        Constants.cachedAccountData = null;
        Account[] accounts = mAccountManager.getAccountsByType(CommonConstants.getAccountType(mContext));

        // commit is synchronous, so the preferences are cleared before this method continues.
        mContext.getSharedPreferences(Constants.CACHE_KEY_MARKETING, 0).edit().clear().commit();

        String packageName = mContext.getPackageName();
        for (Account a : accounts) {
            LoginUtils.setAccountIsActive(mAccountManager, a, false, packageName);
        }
        try {


            Account[] certAccounts = mAccountManager.getAccountsByType("com.tallavik.account.sso.cert");
            if (certAccounts.length > 0) {
                for (Account acc : certAccounts) {
                    LoginUtils.setAccountIsActive(mAccountManager, acc, false, packageName);
                }
            }
        } catch (Exception ex) {
        }


        // The two older CookieManager calls together clear both persistent and session cookies.
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();

        try {
            LoginManager.getInstance().logOut();
        } catch (Exception ex) {
        }

        return true;
    }

    /**
     * True when any account of the app's type exists, whether active or not.
     */
    public boolean hasAccount() {
        Account[] accounts = mAccountManager.getAccountsByType(CommonConstants.getAccountType(mContext));
        return accounts.length > 0;
    }

    /**
     * Returns the process-wide cached user data if there is any; otherwise parses the active
     * account's stored XML and caches the result. Unlike getUserDataV7, it checks neither the
     * dirty flag nor the age, so the data can be stale. Returns null when there is no account or
     * no stored XML.
     */
    public UserDataV7 getCachedUserData() {
        if (hasAccount()) {
            if (Constants.cachedAccountData != null) {
                return Constants.cachedAccountData;
            }
            Account account = getOwnAccount();

            String userDataRaw = mAccountManager.getUserData(account, "com.tallavik.account.user_data_xml");
            if (userDataRaw != null) {
                Constants.cachedAccountData = getUserDataV7FromString(userDataRaw);
                return Constants.cachedAccountData;
            }
        }
        return null;
    }


    /**
     * Compares each account's token expiry with the current time in whole seconds and removes
     * expired accounts. Example: an expiry of 5,000,999 ms becomes 5,000 s, and at 5,001 s the
     * account is removed. Accounts whose token cannot be decoded are kept, and below API 22
     * nothing is removed. The scan finishes before any removal starts.
     */
    public void removeAccountsWithExpiredTokens() {
        Account[] accounts = mAccountManager.getAccountsByType(CommonConstants.getAccountType(mContext));
        ArrayList<Account> accountsToRemove = new ArrayList<Account>();
        if (accounts != null && accounts.length != 0) {
            Date check = new Date();
            long currentTimestampSec = (check.getTime()) / 1000;

            for (Account a : accounts) {
                com.tallavik.android.synapsesdk.cop.Token token = getOAuthToken(a);

                if (token != null) {
                    long expiry = token.expiry / 1000;

                    // The comparison is strict, so an expiry equal to the current second is kept.
                    if (expiry < currentTimestampSec) {
                        accountsToRemove.add(a);
                    }
                }
            }

            for (Account a : accountsToRemove) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    mAccountManager.removeAccountExplicitly(a);
                }
            }
            accountsToRemove.clear();
        }
    }

    /**
     * Exchanges the stored refresh token, not the access token, for another client's tokens; the
     * SDK's reply string is returned unchanged.
     */
    public String getThirdPartyTokens(String clientId, String[] scopes, @Nullable String clientSecret) throws IOException, NotLoggedInException {
        IRazerUser razerUser = getRazerUser();
        if (razerUser == null) {
            throw new NotLoggedInException();
        }
        com.tallavik.android.synapsesdk.cop.Token token = razerUser.GetOAuthToken();

        return mSdk.getThirdPartyTokens(token.refreshToken, clientId, scopes, clientSecret);
    }

    public String getThirdPartyClientInfo(String clientId, String[] scopes, String clientSecret) throws IOException {
        return mSdk.getThirdPartyClientInfo(clientId, scopes, clientSecret);
    }

    /**
     * @return Intent that restarts the task of the app's launch activity
     */
    public Intent getApplicationSplashIntent() {
        PackageManager pm = mContext.getPackageManager();
        Intent intent = pm
                .getLaunchIntentForPackage(mContext.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        return mainIntent;
    }


    /**
     * Picks the first account flagged active; failing that, a single account with no flag is
     * adopted. Any account it returns is written back as active, so each call can change account
     * data. Example: two accounts with no flags give null, while one unflagged account is returned
     * and flagged.
     */
    public Account getOwnAccount() {
        Account result = null;
        Account[] accounts = mAccountManager.getAccountsByType(CommonConstants.getAccountType(mContext));
        if (accounts.length > 0) {
            // If multiple accounts, get active
            for (Account a : accounts) {
                String activeStr = mAccountManager.getUserData(a, "com.tallavik.account.sso.active");
                if (activeStr != null && Boolean.parseBoolean(activeStr)) {
                    result = a;
                    break;
                }
            }
            // A lone account whose flag is stored as "false" is not adopted; only a missing flag
            // qualifies.
            if (result == null && accounts.length == 1 && mAccountManager.getUserData(accounts[0], "com.tallavik.account.sso.active") == null) {
                // A single account without an active flag is used
                result = accounts[0];
            }
            if (result != null) {
                // Enforce that there is an active account
                LoginUtils.setAccountIsActive(mAccountManager, result, true, null);
            }
        } else if (accounts.length == 0) {
            Logger.d(TAG, "Tried to get account - no accounts found");
        } else {
            Logger.d(TAG, "Tried to get account - more than 1 account found");
        }

        return result;
    }

    /**
     * Marks the user data dirty before uploading, so the next getUserDataV7 fetches from the
     * server whether or not the upload succeeds. On success it fetches at once, because the dirty
     * flag forces a server call. It then replaces the process cache and prefetches the new avatar
     * through Fresco, ignoring any failure there. InvalidTokenException is rethrown so the caller
     * can refresh; other errors become UNKNOWN.
     */
    public Status setProfilePictureSync(Bitmap bp) throws InvalidTokenException {
        try {
            boolean result = false;

            if (mSdk != null && isLoggedIn()) {
                IRazerUser user = getRazerUser();
                UserDataV7 userData = new UserDataV7();
                userData.SetAvatar(bp);


                Account ownAccount = getOwnAccount();
                if (ownAccount != null) {
                    // Mark the cached UserData as dirty so it is fetched again
                    mAccountManager.setUserData(ownAccount, "com.tallavik.account.user_data_xml.dirty", Boolean.toString(true));

                    result = mSdk.PutUserDataV7(user, null, null, userData);
                    if (result == true) {
                        UserDataV7 dataV7 = getUserDataV7();
                        if (dataV7 != null) {
                            Constants.cachedAccountData = dataV7;
                            try {
                                ImageRequest imageRequest = ImageRequest.fromUri(dataV7.GetAvatarUrl());
                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                // This instance is passed as the caller-context object, which
                                // Fresco uses to tag the request.
                                imagePipeline.fetchDecodedImage(imageRequest, this);
                            } catch (Exception | Error ex) {

                            }
                        }
                        return new Status(Code.OK, "");
                    }
                }
                Log.i(TAG, "Setting profile picture" + ((result) ? "succeeded" : "failed"));
            }
        } catch (NotLoggedInException | CopException | InvalidTokenException | IOException e) {
            Logger.d(TAG, e.getMessage(), e);
            if (e instanceof InvalidTokenException) {
                throw (InvalidTokenException) e;
            }
            return new Status(Code.UNKNOWN, e.getMessage());
        }
        return new Status(Code.UNKNOWN, mContext.getString(R.string.cux_error_profile_picture_update));
    }

    /**
     * Writes the given user data. A false result and any of the caught failures map to the same
     * UNKNOWN status with the localized message. The cached data is not marked dirty.
     */
    public Status setUserDataSync(UserDataV7 userData) {
        IRazerUser user = null;
        if (mSdk != null && userData != null && isLoggedIn()) {
            user = getRazerUser();
            if (user != null) {
                try {
                    if (mSdk.PutUserDataV7(user, null, null, userData)) {
                        return new Status(Code.OK, "");
                    }
                } catch (NotLoggedInException | CopException | InvalidTokenException | IOException e) {

                    return new Status(Code.UNKNOWN, mContext.getString(R.string.cux_error_set_userdata));
                }
            }
        }
        return new Status(Code.UNKNOWN, mContext.getString(R.string.cux_error_set_userdata));
    }

    /**
     * Fetches the profile from the server and formats it as last name, comma, first name; returns
     * null if either part is missing or empty. Example: first "X" and last "Y" give "Y, X".
     */
    public String getProfileName() {
        UserProfile profile = getUserProfile();

        String firstName = getProfileItem(profile, ITEM_FIRST_NAME);
        String lastName = getProfileItem(profile, ITEM_LAST_NAME);

        String name = null;
        if (firstName != null && lastName != null && !firstName.isEmpty() && !lastName.isEmpty()) {
            name = lastName + ", " + firstName;
        }

        return name;
    }

    /**
     * Reads the avatar URL saved by getUserDataV7, with no network call.
     */
    public String getAvatarURL() {
        String avatarUrl = null;
        Account account = getOwnAccount();
        if (account != null) {
            avatarUrl = mAccountManager.getUserData(account, "com.tallavik.account.user_data_avatar_url");
        } else {
            Logger.d(TAG, "No account cant get avatar url");
        }
        return avatarUrl;
    }


    /**
     * Reads the nickname saved by SetNickname, with no network call.
     */
    public String getNickName() {
        String nickName = null;
        Account account = getOwnAccount();
        if (account != null) {
            nickName = mAccountManager.getUserData(account, "com.tallavik.account.sso.nickname");
        } else {
            Logger.d(TAG, "No account to grab nickname from");
        }
        return nickName;
    }

    /**
     * Full sign-out. It first clears the in-memory user data, marketing prefs and token cache,
     * then cookies, the Facebook login, all accounts and the SDK's saved credentials. Each later
     * step has its own try, so one failure does not skip the rest, and OK is returned in every
     * case.
     */
    public Status logOut() {
        Logger.e("LOGOUTCALLED");
        Constants.cachedAccountData = null;
        mContext.getSharedPreferences(Constants.CACHE_KEY_MARKETING, 0).edit().clear().commit();
        // Clearing the token and its timestamp makes the next refreshAndGetAccessToken and
        // refreshAndGetCopSessionToken take the refresh path instead of reusing the previous
        // user's token.
        lastAcessToken = null;
        lastCopSessionRefresh = 0;
        try {
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception ex) {

        }

        try {
            LoginManager.getInstance().logOut();
        } catch (Exception ex) {
        }
        try {
            removeAllAccounts();
        } catch (Exception ex) {

        }

        try {
            clearCachedData();

        } catch (Exception ex) {

        }

        return new Status(Code.OK, "");
    }

    /**
     * When the registered authenticator is signed differently, it only shows the throttled toast.
     * Otherwise it removes accounts in three passes: accounts of the app type, accounts of the
     * cert type, and any account from getAccounts whose name contains either spelling tested
     * below. API 22 and later remove synchronously. Older versions call removeAccount with no
     * callback, so removal may still be running when this returns.
     */
    public void removeAllAccounts() {
        if (!canAccessAccount()) {
            try {
                showAuthenticatorErrorToast();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Account[] accounts = mAccountManager.getAccountsByType(CommonConstants.getAccountType(mContext));
            for (Account a : accounts) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    mAccountManager.removeAccountExplicitly(a);
                } else {
                    mAccountManager.removeAccount(a, null, null);
                }
            }

            try {
                accounts = mAccountManager.getAccountsByType("com.tallavik.account.sso.cert");
                for (Account acc : accounts) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        mAccountManager.removeAccountExplicitly(acc);
                    } else {
                        mAccountManager.removeAccount(acc, null, null);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                accounts = mAccountManager.getAccounts();
                for (Account acc : accounts) {
                    if (acc.name.contains("Razer") || acc.name.contains("razer")) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                mAccountManager.removeAccountExplicitly(acc);
                            } else {
                                mAccountManager.removeAccount(acc, null, null);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean deleteUser(String password) throws InvalidTokenException, IOException, CopException {
        return mSdk.deleteAccount(password);
    }

    /**
     * Fetches fresh user data and replaces the process cache, even with null when the SDK returns
     * null. The data is saved on the active account only when the returned uuid equals the
     * requested one; otherwise it is cached in memory but not stored. Saving clears the dirty flag
     * and records the fetch time that getUserDataV7's 30 s window uses.
     */
    public UserDataV7 getUserDataV7(String uuid, String copSessionToken) throws NotLoggedInException, InvalidTokenException,
            CopException, IOException {
        if (mSdk != null) {
            UserDataV7 userDataV7 = mSdk.GetUserDataV7(uuid, copSessionToken);
            Constants.cachedAccountData = userDataV7;
            if (userDataV7 != null) {
                // Save the acquired userdata
                Account account = getOwnAccount();
                if (account != null && userDataV7.getUUID().equals(uuid)) {
                    // An empty avatar URL leaves the previously stored URL in place.
                    if (!TextUtils.isEmpty(userDataV7.GetAvatarUrl())) {
                        mAccountManager.setUserData(account, "com.tallavik.account.user_data_avatar_url", userDataV7.GetAvatarUrl());
                    }
                    mAccountManager.setUserData(account, "com.tallavik.account.user_data_xml", userDataV7.GetRawUserData());
                    mAccountManager.setUserData(account, "com.tallavik.account.user_data_xml.last_update", Long.toString(System.currentTimeMillis()));
                    mAccountManager.setUserData(account, "com.tallavik.account.user_data_xml.dirty", Boolean.toString(false));
                }

                return userDataV7;
            }
        }
        return null;
    }

    /**
     * Uses the account's stored uuid and session token without refreshing them, so an expired
     * token surfaces as InvalidTokenException.
     */
    public UserDataV7 getUserDataV7ForAccount(Account account) throws NotLoggedInException, InvalidTokenException,
            CopException, IOException {
        UserDataV7 userData = null;

        if (account != null) {
            String uuid = mAccountManager.getUserData(account, "com.tallavik.account.uuid");
            String session_token = mAccountManager.getUserData(account, "com.tallavik.account.session_token");
            userData = getUserDataV7(uuid, session_token);
        }

        return userData;
    }

    /**
     * Chooses between the server and the stored copy. A dirty flag or a missing update time forces
     * a fetch; otherwise a copy older than 30,000 ms is fetched again. Example: a clean copy
     * updated 20 s ago is read from stored XML, while one updated 31 s ago is fetched. Fetch
     * failures are logged and give null.
     */
    public UserDataV7 getUserDataV7() {
        Account account = getOwnAccount();
        if (account != null) {
            final String lastUpdateStr = mAccountManager.getUserData(account, "com.tallavik.account.user_data_xml.last_update");
            // Boolean.valueOf(null) is false, so a missing flag counts as clean.
            final boolean isDirty = Boolean.valueOf(mAccountManager.getUserData(account, "com.tallavik.account.user_data_xml.dirty"));
            try {
                // If local userdata is dirty, need to get from server
                if (isDirty || lastUpdateStr == null) {
                    Log.i(TAG, "UserData update triggered - " + ((isDirty) ? "marked dirty" : "no last updated time found"));
                    return getUserDataV7ForAccount(account);
                } else {
                    final long lastUpdate = Long.parseLong(lastUpdateStr);
                    final long THRESHOLD = 30000; // 30 sec
                    if (System.currentTimeMillis() - lastUpdate > THRESHOLD) {
                        Log.i(TAG, "UserData update triggered - expired");
                        return getUserDataV7ForAccount(account);
                    } else {
                        // Saved userdata doesn't need to be updated
                        String userdata = mAccountManager.getUserData(account, "com.tallavik.account.user_data_xml");
                        return getUserDataV7FromString(userdata);
                    }
                }
            } catch (NotLoggedInException | InvalidTokenException | CopException | IOException e) {
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG, "GetUserDataV7 - get failed, no account found in AccountManager");
        }
        return null;
    }

    /**
     * Parses the stored XML only and never contacts the server; a null account means the active
     * one.
     */
    public UserDataV7 getUserDataCached(Account account) {
        UserDataV7 userDataV7 = null;

        if (account == null) {
            account = getOwnAccount();
        }

        if (account != null) {
            String userdata = mAccountManager.getUserData(account, "com.tallavik.account.user_data_xml");
            userDataV7 = getUserDataV7FromString(userdata);
        }

        return userDataV7;
    }

    public boolean refreshUserLoginToken() throws LoginIDNotVerifiedException {
        return mSdk.TryAutoLogin();
    }

    public void clearSavedCredential() {
        mSdk.ClearSavedCredentials();
    }

    public String submitFeedback(Feedback.Category category, String title, String description, boolean allowLogSubmission) throws IOException {
        // The SDK's report names the SDK's current user, which the start screen's sign-in never hands on (the account
        // screens keep their accounts themselves): the active account is handed on first.
        IRazerUser user = getRazerUser();
        if (user != null) {
            mSdk.setAccount(user.GetAccount(), user.GetId(), user.GetToken());
        }
        return mSdk.SubmitFeedback(category, title, description, allowLogSubmission);
    }

    /*
        Returns true if no authenticator is registered for the account type,
        or if the registered authenticator is signed like this app
     */
    public boolean canAccessAccount() {
        boolean result = true;
        String authenticatorPackage = getAuthenticatorPackage();
        if (authenticatorPackage != null) {
            PackageManager pm = mContext.getPackageManager();
            int sigResult = pm.checkSignatures(mContext.getPackageName(), authenticatorPackage);
            if (sigResult != PackageManager.SIGNATURE_MATCH) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Shows at most one toast per 5,000 ms per instance. Example: calls at T and T+3,000 show one
     * toast, and a call at T+6,000 shows another. It must run on a thread with a Looper, such as
     * the main thread, or creating the Toast throws, which is why callers wrap it.
     */
    public void showAuthenticatorErrorToast() throws Exception {
        long currentTime = System.currentTimeMillis();
        if (mLastAuthErrorToast + AUTHENTICATOR_ERROR_TOAST_INTERVAL_MS < currentTime) {
            Toast.makeText(mContext, mContext.getString(R.string.cux_toast_login_unable_to_access_authenticator, getAuthenticatorPackageLabel()), Toast.LENGTH_LONG).show();
            mLastAuthErrorToast = currentTime;
        }
    }

    /**
     * True when this package name is an entry of the account's allowed app list. A null account
     * means the active one.
     */
    public boolean isAccountPermittedToUseApp(@Nullable Account account) {
        // Compares the current package exactly with each entry produced by splitting on the
        // separator constant; entries are not trimmed here. A null account means the active one.
        boolean permitted = false;
        if (account == null) {
            account = getOwnAccount();
        }
        if (account != null) {
            String packageList = mAccountManager.getUserData(account, "com.tallavik.account.allowed_apps");
            if (packageList != null && !packageList.isEmpty()) {
                for (String listedPackage : packageList.split(CommonConstants.ACCOUNT_ALLOWED_APPS_SEPARATORS)) {
                    if (listedPackage.equals(mContext.getPackageName())) {
                        permitted = true;
                        break;
                    }
                }
            }
        }
        return permitted;
    }

    /**
     * Appends this package with ", " without checking whether it is already listed, so repeated
     * calls store the name more than once. A null account means the active one.
     */
    public void setAccountIsPermittedToUseApp(@Nullable Account account) {
        if (account == null) {
            account = getOwnAccount();
        }
        if (account != null) {
            String packageList = mAccountManager.getUserData(account, "com.tallavik.account.allowed_apps");
            if (packageList != null && !packageList.isEmpty()) {
                // Concatenate existing list of apps with this packagename
                packageList = packageList + ", " + mContext.getPackageName();
            } else {
                packageList = mContext.getPackageName();
            }
            mAccountManager.setUserData(account, "com.tallavik.account.allowed_apps", packageList);
        }
    }

    /**
     * Asks the SDK for account data kept in its legacy storage. Returns null when the SDK is
     * missing or on any of the eight caught failures; IOException propagates.
     */
    public AuthData importAccountFromSynapseSdk() throws IOException {
        if (mSdk != null) {
            AuthData authData = null;
            try {
                authData = mSdk.RetrieveLegacyAccountData();
                return authData;
            } catch (AuthenticationException e) {
                e.printStackTrace();
            } catch (InvalidRefreshTokenException e) {
                e.printStackTrace();
            } catch (BadRequestException e) {
                e.printStackTrace();
            } catch (InvalidTokenException e) {
                e.printStackTrace();
            } catch (UnknownException e) {
                e.printStackTrace();
            } catch (InvalidAccessTokenException e) {
                e.printStackTrace();
            } catch (ServerErrorException e) {
                e.printStackTrace();
            } catch (LoginIDNotVerifiedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A private preferences file, separate from the default preferences used by getRemoteConfig
     * and from the marketing cache cleared at logout.
     */
    public SharedPreferences getAccountSharedPrefs() {
        return mContext.getSharedPreferences("com.tallavik.cux.sharedprefs", Context.MODE_PRIVATE);
    }

    /**
     * Conversion is needed only when both the stored client id and the stored service code differ
     * from the app's. If either matches or either is missing, the result is false. Example: a
     * different client id with a service code equal to APP_SERVICE_CODE gives false. A non-numeric
     * service code throws NumberFormatException.
     */
    public boolean isOAuthConversionNeeded() {
        boolean needed = false;
        Account account = getOwnAccount();
        if (account != null) {
            String accountClientId = mAccountManager.getUserData(account, "com.tallavik.account.oauth.client_id");
            String accountServiceCode = mAccountManager.getUserData(account, "com.tallavik.account.oauth.service_code");
            if (accountClientId != null && accountServiceCode != null
                    && !accountClientId.equals(SynapseAuthenticationConfig.APP_CLIENT_ID)
                    && Integer.parseInt(accountServiceCode) != SynapseAuthenticationConfig.APP_SERVICE_CODE) {
                needed = true;
            }
        }
        return needed;
    }

    /**
     * Clears the SDK's saved credentials and the cached email; account data is kept.
     */
    public void clearCachedData() {
        if (this.mSdk != null) {
            this.mSdk.ClearSavedCredentials();
        }

        AccountCacher.getInstance(mContext).clearCache();
    }

    /**
     * Returns null when either the SDK or the XML is null.
     */
    public UserDataV7 getUserDataV7FromString(String xml) {
        return this.mSdk != null && xml != null ? this.mSdk.GetUserDataV7FromString(xml) : null;
    }

    /**
     * Fetches the remote configuration and stores it as the last known copy. On any failure it
     * returns the last stored copy, null if none was ever fetched, with the exception attached, so
     * callers can use stale config and still see the error.
     */
    public RazerRemoteConfiguration.Result getRemoteConfig() {
        RazerRemoteConfiguration.Result result;
        String config;
        try {
            config = mSdk.getRemoteConfiguration();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            sharedPreferences.edit().putString(LAST_REMOTE_CONFIG, config).apply();
            result = new RazerRemoteConfiguration.Result(config);
        } catch (Exception e) {
            e.printStackTrace();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            config = sharedPreferences.getString(LAST_REMOTE_CONFIG, null);
            result = new RazerRemoteConfiguration.Result(config);
            result.mException = e;
        }
        return result;
    }

    private static final String LAST_REMOTE_CONFIG = "lastRemoteConfigkey";

    /**
     * SSO login used by the refresh, stored-session and deauthorize paths, with the current time
     * as the login timestamp. Callers already hold this instance's lock, and Java locks are
     * reentrant, so the nested synchronized call does not block.
     */
    private synchronized AuthData logginSSO(IRazerUser razerUser, com.tallavik.android.synapsesdk.cop.Token oAuthCredentials, boolean isConverted) throws IOException, BadRequestException, UnknownException, AuthenticationException, InvalidAccessTokenException, LoginIDNotVerifiedException, InvalidRefreshTokenException, InvalidTokenException, ServerErrorException {
        AuthData authData = mSdk.LoginSSONoRevoke(razerUser, oAuthCredentials, System.currentTimeMillis());
        return authData;
    }

    /**
     * Fetches the profile from the server; not being logged in, or any of the four caught
     * failures, gives null.
     */
    @Nullable
    private UserProfile getUserProfile() {
        try {
            if (mSdk != null && isLoggedIn()) {
                return mSdk.GetUserProfile(getRazerUser());
            }
        } catch (NotLoggedInException | CopException | InvalidTokenException | IOException e) {
            Logger.d(TAG, e.toString());
        }
        return null;
    }

    /**
     * Fire-and-forget upload on the thread pool. Failures are only logged, nothing reports
     * completion, and the dirty flag is not set.
     */
    public void setUserProfile(final UserDataV7 userData) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    if (mSdk != null && isLoggedIn()) {
                        if (userData != null) {
                            mSdk.PutUserDataV7(getRazerUser(), null, null, userData);
                        }
                    }
                } catch (NotLoggedInException | CopException | InvalidTokenException | IOException e) {
                    Logger.d(TAG, e.getMessage(), e);
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the value of the first item whose name matches exactly; null for null input or when
     * nothing matches.
     */
    @Nullable
    private String getProfileItem(@Nullable UserProfile userProfile, @Nullable String profileItemName) {
        String profileItem = null;

        if (userProfile != null && profileItemName != null) {
            List<UserProfileItem> items = userProfile.GetProfileItems();
            Iterator<UserProfileItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                UserProfileItem userProfileItem = iterator.next();
                if (profileItemName.equals(userProfileItem.Name)) {
                    profileItem = userProfileItem.Value;
                    break;
                }
            }
        }

        return profileItem;
    }

    /**
     * Label of the app that registered the account authenticator, used in the toast text.
     * "Unknown" when that app has no label; null when no authenticator is registered or its
     * package is not found.
     */
    private CharSequence getAuthenticatorPackageLabel() {
        CharSequence result = null;
        String authenticatorPackage = getAuthenticatorPackage();
        if (authenticatorPackage != null) {
            PackageManager pm = mContext.getPackageManager();
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(authenticatorPackage, 0);
                if (applicationInfo != null) {
                    result = pm.getApplicationLabel(applicationInfo);
                }
                if (result == null) {
                    result = "Unknown";
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.d(TAG, "Unable to get info about registered Authenticator from: " + authenticatorPackage);
            }
        }
        return result;
    }

    /**
     * Returns the package of the first registered authenticator whose type equals the app's
     * account type, or null when there is none.
     */
    private String getAuthenticatorPackage() {
        String result = null;
        AccountManager am = AccountManager.get(mContext);
        AuthenticatorDescription[] authenticators = am.getAuthenticatorTypes();
        for (AuthenticatorDescription authenticator : authenticators) {
            if (CommonConstants.getAccountType(mContext).equals(authenticator.type)) {
                result = authenticator.packageName;
                break;
            }
        }
        return result;
    }

    /**
     * Deauthorizes this device for the given account. It builds an SDK user from that account's
     * stored data, runs a fresh SSO login to get a session token, then removes the trusted device
     * identified by ANDROID_ID. Nothing is sent if any stored piece is missing, and the listed
     * failures are only logged. The account itself is not removed here.
     */
    public void deauthorizeDeviceAndAccount(Account accountToRemove) {
        String uniqueID = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        AccountManager accountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
        Account account = accountToRemove;
        String uuid = accountManager.getUserData(account, "com.tallavik.account.uuid");

        String session_token = accountManager.getUserData(account, "com.tallavik.account.session_token");
        com.tallavik.android.synapsesdk.cop.Token oAuthToken = getOAuthToken(account);

        if (uuid != null && session_token != null && oAuthToken != null) {
            IRazerUser razerUser = new RazerUser(uuid, session_token, account.name, account, oAuthToken);

            try {
                AuthData authdata = logginSSO(razerUser, oAuthToken, true);
                String cop_session = authdata.getSessionToken();
                String myuuid = razerUser.GetId();
                removeTrustedDevice(myuuid, cop_session, uniqueID);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (BadRequestException e) {
                e.printStackTrace();
            } catch (UnknownException e) {
                e.printStackTrace();
            } catch (AuthenticationException e) {
                e.printStackTrace();
            } catch (InvalidAccessTokenException e) {
                e.printStackTrace();
            } catch (LoginIDNotVerifiedException e) {
                e.printStackTrace();
            } catch (InvalidRefreshTokenException e) {
                e.printStackTrace();
            } catch (InvalidTokenException e) {
                e.printStackTrace();
            } catch (ServerErrorException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Base64-encodes the bytes with the DEFAULT flag, which inserts line breaks, then passes the
     * text to the string overload.
     */
    public boolean saveSettings(String key, byte[] data) {
        byte[] res = android.util.Base64.encode(data, Base64.DEFAULT);
        String valueString = new String(res);
        return saveSettings(key, valueString);
    }

    public boolean saveSettings(String key, String val) {
        return true;
    }

    @Nullable
    public String getSavedSettings(String key) {
        return null;
    }


}
