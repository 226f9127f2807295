/*
 * Runs third-party sign-in through Google, Facebook and Twitch, and turns each provider's token
 * into an account session. Each provider path ends in handleSSI, which records the token and
 * provider name. It then starts a background AsyncTask that exchanges the token through the cached
 * authentication model and saves the returned credentials. Back on the main thread,
 * consumeSSIResult maps that outcome onto view callbacks; a terms-of-service requirement stores a
 * session token so that onTOSAccepted can later resume the same login. onCreate must run before
 * any start method, because it reads the provider configuration and builds the Facebook callback
 * and Google client, and the hosting activity must forward onActivityResult here.
 */
package com.tallavik.cux.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.InvalidAccessTokenException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.Requires2FaException;
import com.tallavik.android.synapsesdk.RequiresTOSException;
import com.tallavik.android.synapsesdk.SSIConflictException;
import com.tallavik.android.synapsesdk.UnableToExtactEmail;
import com.tallavik.android.synapsesdk.cop.SSILoginResponse;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.StatefulBaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.ConflictWithAccountManagerStorageException;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationConfig;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.view.OOBEiSSIView;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Presenter for the SSI login view; the view passed in must also be the hosting
 * StatefulBaseActivity, because the context is later cast to Activity and FragmentActivity.
 */
public class OOBESSIPresenter extends OOBECommonPresenter {
    /**
     * Token and provider of the most recent attempt, overwritten by every handleSSI call.
     */
    private String mLastSSIAccessToken;
    private String mLastSSIProvider;
    /**
     * Provider availability flags, set in onCreate from whether the configured id string is
     * non-empty; the start methods throw when their flag is false.
     */
    private boolean mHasQQ;
    private boolean mHasTwitch;
    private boolean mHasFacebook;
    /**
     * Session token and scope taken from a RequiresTOSException; the token is sent again by
     * onTOSAccepted once the terms are accepted.
     */
    private String mTosSessionToken;
    private boolean mHasGoogle;
    private String mTosScope;
    /**
     * Created only when a Facebook id is configured, so it stays null otherwise and
     * onActivityResult skips it.
     */
    private CallbackManager facebookCallbackManager;

    /**
     * Created only when a Google id is configured; loginGoogle and clearDefaults use it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Lets the first successful connection record the signed-in account while ignoring later
     * reconnects, such as the one clearDefaults requests.
     */
    private boolean firstRun = true;

    /**
     * Request code for the Google sign-in activity, matched in onActivityResult.
     */
    private int RC_SIGN_IN = 33;
    /**
     * Google account seen at first connect; extractGoogleToken compares against it to decide
     * whether a failed sign-in is worth retrying.
     */
    private GoogleSignInAccount lastGoogleAccount;
    /**
     * Consecutive internal-error retries of Google sign-in, reset to 0 on success or final
     * failure.
     */
    int googleRetries;

    public OOBESSIPresenter(Context context, OOBEiSSIView OOBEiSSILoginView) {
        super(context, OOBEiSSILoginView);
        // Fails fast at construction rather than with a ClassCastException in a later callback.
        if (!(OOBEiSSILoginView instanceof StatefulBaseActivity))
            throw new RuntimeException("View should be StatefulBaseActivity");
    }

    private OOBEiSSIView getSSILoginView() {
        return (OOBEiSSIView) this.mView;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each flag is true only for a non-empty configured id; mHasQQ is computed the same way as
        // the others.
        mHasQQ = !TextUtils.isEmpty(ConfigurationHelper.getInstance(this.mContext).getString(ConfigurationHelper.KEY_STRING_QQ_ID));
        mHasTwitch = !TextUtils.isEmpty(ConfigurationHelper.getInstance(this.mContext).getString(ConfigurationHelper.KEY_STRING_TWITCH_ID));
        mHasFacebook = !TextUtils.isEmpty(ConfigurationHelper.getInstance(this.mContext).getString(ConfigurationHelper.KEY_STRING_FACEBOOK_ID));
        mHasGoogle = !TextUtils.isEmpty(ConfigurationHelper.getInstance(this.mContext).getString(ConfigurationHelper.KEY_STRING_GOOGLE_ID));
        if (mHasFacebook) {
            facebookCallbackManager = CallbackManager.Factory.create();
            // Facebook results come back through onActivityResult into facebookCallbackManager,
            // which then calls one of these three methods.
            LoginManager.getInstance().registerCallback(facebookCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Logger.d("facebook randomToken:" + loginResult.getAccessToken().toString());
                            // Only the raw token string is passed on; handleFacebook tags it with
                            // the provider name "facebook".
                            handleFacebook(loginResult.getAccessToken().getToken());
                        }

                        @Override
                        public void onCancel() {
                            getSSILoginView().onSSIFailedUserDeclined();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Logger.d("facebook error:" + error.getMessage());
                            // The error is classified by message text: one containing "connect
                            // failed" is shown as no network, and every other error as an
                            // app-visibility failure.
                            if (error.getMessage().contains("connect failed"))
                                getTOSCommonView().onNoNetwork();
                            else
                                getSSILoginView().onSSIFailedFacebookAppNotPublishedPublicly();
                        }
                    });
        }

        if (mHasGoogle) {
            // An id token is requested for the configured Google id, because extractGoogleToken
            // forwards getIdToken as the SSI token.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestProfile()
                    .requestEmail()
                    .requestId()
                    .requestIdToken(IntentFactory.sGoogleId)
                    .build();

            // enableAutoManage ties the client's connection to the activity's lifecycle, which
            // needs mContext to be a FragmentActivity.
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            Log.e("googleAccount", "onConnected");

                            // Only the first connect stores lastGoogleAccount; if there was no
                            // signed-in account then, it stays null.
                            if (firstRun) {
                                Log.e("googleAccount", "firstRun");

                                firstRun = false;
                                lastGoogleAccount = GoogleSignIn.getLastSignedInAccount(mContext);

                                Log.e("googleAccount", "firstRun:" + (lastGoogleAccount != null ? lastGoogleAccount.getId() : "null"));

                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            Log.e("googleAccount", "onConnectionSuspended:" + i);

                        }
                    })
                    .enableAutoManage((FragmentActivity) mContext, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            Log.e("googleAccount", "onConnectionFailed:" + connectionResult.getErrorMessage());
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Starts Google's sign-in activity; the result arrives in onActivityResult under RC_SIGN_IN.
     * Callers must have checked mHasGoogle, since mGoogleApiClient is otherwise null.
     */
    private void loginGoogle() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        ((Activity) (mContext)).startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleTwitch(String ssiAccessToken) {
        handleSSI("twitch", ssiAccessToken);
    }

    private void handleFacebook(String ssiAccessToken) {
        handleSSI("facebook", ssiAccessToken);
    }

    /**
     * Shared entry for every provider: stamps the inherited lastSigninExecute, remembers the token
     * and provider, and starts the background exchange.
     */
    private void handleSSI(String provider, String ssiAccessToken) {
        lastSigninExecute = System.currentTimeMillis();
        mLastSSIAccessToken = ssiAccessToken;
        mLastSSIProvider = provider;
        loginWithThirdParyProvider(mLastSSIAccessToken, mLastSSIProvider);
    }

    /**
     * Drops provider sessions so the next attempt starts fresh: WebView cookies, the Facebook
     * login, and the Google default account. Each step has its own try block, so one failing step,
     * or a null Google client, does not skip the others.
     */
    private void clearDefaults() {

        try {
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception | Error ignored) {
        }

        try {
            LoginManager.getInstance().logOut();
        } catch (Exception ignored) {

        }
        try {
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        } catch (Exception ignored) {

        }

    }

    /**
     * Turns a background result into a view callback; the first matching branch wins. It returns
     * null when it handled the result and otherwise returns the object unchanged, so callers can
     * still report an unhandled Exception. For example, an SSIConflictException calls
     * onSSIConflict with its link key, email, id and avatar and returns null, while a null result
     * is returned as null with no callback.
     */
    protected Object consumeSSIResult(Object result) {
        if (result instanceof CopException ||
                result instanceof InvalidTokenException ||
                result instanceof InvalidAccessTokenException ||
                result instanceof GeneralSecurityException ||
                result instanceof NotLoggedInException ||
                result instanceof InterruptedException) {
            Exception exx = (Exception) result;
            // Only failures whose message contains "unverified account" get the dedicated
            // callback; both branches clear provider sessions first.
            if (exx.getMessage() != null && exx.getMessage().contains("unverified account")) {
                clearDefaults();
                getSSILoginView().onSSIFailedUnverifiedProvider();
            } else {
                clearDefaults();
                getSSILoginView().onSSIFailedGeneral(exx.getMessage());
            }
            result = null;
        } else if (result instanceof UnableToExtactEmail) {
            result = null;
            getSSILoginView().onSSIFailedEmailNotPresent();
        } else if (result instanceof RequiresTOSException) {
            RequiresTOSException tosE = (RequiresTOSException) result;
            mTosSessionToken = tosE.tosOauth2session_token;
            mTosScope = tosE.tosScope;

            // The view decides whether the presenter runs the terms flow itself or receives the
            // session token to show the terms its own way.
            if (getTOSCommonView().handleTosAutomatically())
                startTOSFlow((Activity) mContext);
            else
                getTOSCommonView().onShowTos(mTosSessionToken);
            result = null;
        } else if (result instanceof Requires2FaException) {
            getTOSCommonView().onTFARequired((Requires2FaException) result);
            result = null;
        } else if (result instanceof IOException) {
            result = null;
            getTOSCommonView().onNoNetwork();
        } else if (result instanceof SSIConflictException) {
            SSIConflictException conflictException = (SSIConflictException) result;
            getSSILoginView().onSSIConflict(conflictException.link_key, conflictException.email, conflictException.razer_id, conflictException.avatar);
            result = null;
        } else if (result instanceof ConflictWithAccountManagerStorageException) {
            result = null;
            // The message names the authenticator package, so the user knows which app holds the
            // conflicting account storage.
            getSSILoginView().onSSIFailedGeneral(mContext.getString(R.string.cux_toast_login_unable_to_access_authenticator, getAuthenticatorPackageLabel()));
        } else if (result instanceof Boolean) {
            result = null;
            getSSILoginView().onSSISuccess();
        }
        return result;
    }

    /**
     * Second half of a login that stopped for terms of service. It mirrors
     * loginWithThirdParyProvider but calls the resume endpoint with the stored session token and
     * the read and consent tokens.
     */
    public void loginWithThirdParyProviderResume(String oauth2session_token, String random_token, String consent_token) {
        // Stored in the inherited lastTask, presumably so the base presenter can reach the running
        // task.
        lastTask = new AsyncTask<String, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getSSILoginView().onSSIStart();
            }

            @Override
            protected Object doInBackground(String... params) {
                Object result = null;
                try {
                    SSILoginResponse ssiResult = ModelCache.getInstance(mContext).getAuthenticationModel().loginWithThirdPartyResume(oauth2session_token, random_token, consent_token);
                    // Cached model data is cleared after a successful call and before the new
                    // credentials are saved.
                    ModelCache.getInstance(mContext).getAuthenticationModel().clearCachedData();
                    result = getAndSaveUserCredential(ssiResult.authData);
                } catch (Exception ee) {
                    result = ee;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Cancelled tasks, or an activity that can no longer change its UI, produce no
                // callbacks.
                if (!isCancelled() && canActivityAcceptUIChanges()) {
                    Object unhandled = consumeSSIResult(result);
                    // An exception type not listed in consumeSSIResult still reaches the user as a
                    // general failure with its message.
                    if (unhandled instanceof Exception)
                        getSSILoginView().onSSIFailedGeneral(((Exception) unhandled).getMessage());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public boolean startGoogleLogin() {
        // A missing Google id is a setup error and throws; otherwise the method always returns
        // true.
        if (!mHasGoogle)
            throw new RuntimeException("You have not passed Google id to to Mobile kit. call IntentFactory.setAppInfo(...)");
        getSSILoginView().onGoogleStart();

        loginGoogle();

        return true;
    }

    /**
     * Runs Twitch's token flow inside the given WebView. response_type=token makes Twitch return
     * the access token in the fragment of the redirect to the SSI callback, where onPageStarted
     * picks it up.
     */
    public boolean startTwitchLogin(WebView webView) {
        if (!mHasTwitch) {
            throw new RuntimeException("You have not passed Twitch id to to Mobile kit. call IntentFactory.setAppInfo(...)");
        }

        getSSILoginView().onTwitchStart();
        webView.getSettings().setJavaScriptEnabled(true);

        String manufacturer = Build.MANUFACTURER;
        // Loading a blank page first discards whatever the WebView showed before.
        webView.loadUrl("about:blank");

        // Devices whose manufacturer string contains the checked name get a zoomed-out,
        // wide-viewport layout.
        if (manufacturer != null && manufacturer.toLowerCase().contains("razer")) {
            webView.setInitialScale(1);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // No cache and no history, so each attempt shows a fresh authorization page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearHistory();

        String callback = IntentFactory.sSSICallback + "?provider=twitch";
        String clientId = IntentFactory.sTwitch;
        String scope = "user_read";
        Locale.getDefault().getISO3Language();
        // Chinese gets a region suffix, for example language "zh" with country "TW" becomes
        // "zh-tw", while "en" stays "en".
        String language6391 = Locale.getDefault().getLanguage();
        if (language6391 != null && language6391.toLowerCase().equals("zh")) {
            language6391 += "-" + Locale.getDefault().getCountry().toLowerCase();
        }
        String url = "https://api.twitch.tv/kraken/oauth2/authorize?response_type=token&client_id="+clientId+"&redirect_uri="+callback+"&scope="+scope+"&lang="+language6391;

        Logger.d(" twitch url:" + url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                Uri testUri1 = Uri.parse(url);
                if (isSSICallback(testUri1)) {
                    if (testUri1.getQueryParameter("error") != null) {
                        webView.loadUrl("about:blank");
                        webView.setVisibility(View.GONE);
                        getSSILoginView().onSSIFailedToGetTwitchAccount();
                        return false;
                    }
                    if (url.contains("access_token"))
                        return false;
                    else
                        return true;
                } else if (url.contains("password_resets") || url.contains("page=terms_of_service") || url.contains("terms-of-service") || url.contains("page=privacy_policy") || url.contains("privacy-policy")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        mContext.startActivity(i);
                    } catch (Exception ignored) {
                    }
                    webView.setVisibility(View.GONE);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // only the host is logged, the callback URL carries the access token
                Logger.d("twitch pageStart:" + Uri.parse(url).getHost());
                if (!url.toLowerCase().contains("about:blank")) {
                    // Callback detection uses the URL before the rewrite below, because replacing
                    // '#' can change how the path is parsed.
                    boolean isCallback = isSSICallback(Uri.parse(url));
                    // the token comes back in the fragment; turn it into query parameters
                    url = url.replace("#", "&");
                    Uri returnUrl = Uri.parse(url);
                    if (isCallback && url.contains("access_token")) {
                        webView.setVisibility(View.GONE);
                        String access_token = returnUrl.getQueryParameter("access_token");
                        handleTwitch(access_token);

                        // The token page is replaced with a blank one after the hand-off.
                        webView.loadUrl("about:blank");
                    } else {
                        // An error parameter on a non-callback page also ends the attempt.
                        if (returnUrl.getQueryParameter("error") != null) {
                            webView.loadUrl("about:blank");
                            webView.setVisibility(View.GONE);
                            getSSILoginView().onSSIFailedToGetTwitchAccount();
                            return;
                        }
                    }
                }
            }
        });


        webView.loadUrl(url);
        return true;
    }

    /**
     * Throws when no Facebook id is configured. An existing Facebook token is reused straight
     * away; otherwise the login dialog asks for email and public_profile, and its result reaches
     * the callback registered in onCreate.
     */
    public boolean startFacebookLogin() {
        if (!mHasFacebook)
            throw new RuntimeException("You have not passed Facebook id to to Mobile kit. call IntentFactory.setAppInfo(...)");
        else {
            getSSILoginView().onFacebookStart();

            if (AccessToken.getCurrentAccessToken() != null) {
                handleFacebook(AccessToken.getCurrentAccessToken().getToken());
            } else
                LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList(new String[]{"email", "public_profile"}));
        }
        return true;
    }

    public void loginWithThirdParyProvider(String randomToken, String provider) {
        // The device id and client id are read on the calling thread and captured by the task
        // below.
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String clientId = SynapseAuthenticationConfig.APP_CLIENT_ID;
        // Same task shape as loginWithThirdParyProviderResume, but it starts a new login with the
        // provider token, client id and device id.
        lastTask = new AsyncTask<String, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getSSILoginView().onSSIStart();
            }

            @Override
            protected Object doInBackground(String... params) {
                Object result = null;
                try {
                    SSILoginResponse wsResult = ModelCache.getInstance(mContext).getAuthenticationModel().loginWithThirdParty(randomToken, provider, clientId, deviceId);
                    ModelCache.getInstance(mContext).getAuthenticationModel().clearCachedData();
                    result = getAndSaveUserCredential(wsResult.authData);
                } catch (Exception ee) {
                    result = ee;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (!isCancelled() && canActivityAcceptUIChanges()) {
                    Object unhandled = consumeSSIResult(result);
                    if (unhandled instanceof Exception)
                        getSSILoginView().onSSIFailedGeneral(((Exception) unhandled).getMessage());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void handleGoogle(String ssiAccessToken) {
        handleSSI("google", ssiAccessToken);
    }

    /**
     * Matches the SSI callback by host and scheme, ignoring case, and by exact path; query and
     * fragment are not compared, so "...?provider=twitch#..." still matches.
     */
    private static boolean isSSICallback(Uri uri) {
        Uri callback = Uri.parse(IntentFactory.sSSICallback);
        return uri.getHost() != null
                && uri.getHost().equalsIgnoreCase(callback.getHost())
                && uri.getScheme() != null
                && uri.getScheme().equalsIgnoreCase(callback.getScheme())
                && TextUtils.equals(uri.getPath(), callback.getPath());
    }

    @Override
    void onTOSAccepted() {
        // mReadToken and mConsentToken are inherited from the common presenter.
        loginWithThirdParyProviderResume(mTosSessionToken, mReadToken, mConsentToken);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google sign-in request code is parsed here.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            extractGoogleToken(result);

        }
        // Every result is also handed to the Facebook callback manager when Facebook is
        // configured.
        if (facebookCallbackManager != null)
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Turns a Google sign-in result into an SSI login or a retry.
     */
    private void extractGoogleToken(GoogleSignInResult result) {
        if (result == null || !result.isSuccess()) {
            // Whether an account existed at first connect, recorded before lastGoogleAccount is
            // refreshed below.
            boolean hasPreviousLogin = lastGoogleAccount != null;

            lastGoogleAccount = GoogleSignIn.getLastSignedInAccount(mContext);

            // retry on internal errors, or when an account became available since the first connect
            if (((result != null && result.getStatus() != null && result.getStatus().getStatusCode() == CommonStatusCodes.INTERNAL_ERROR)
                    && (googleRetries < 2))
                    || (!hasPreviousLogin && lastGoogleAccount != null)) {
                googleRetries++;
                loginGoogle();
            } else {
                googleRetries = 0;
                getSSILoginView().onSSIFailedToGetGoogleAccount();
            }
        } else {
            GoogleSignInAccount acct = result.getSignInAccount();
            // The id token requested in onCreate becomes the SSI token for provider "google".
            String token = acct.getIdToken();
            googleRetries = 0;
            handleGoogle(token);
        }
    }
}
