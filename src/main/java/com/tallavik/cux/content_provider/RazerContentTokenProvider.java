/*
 * Serves two cross-app queries: one checks a caller's client registration and reports this app's
 * package and build number, the other runs an interactive token grant and returns the tokens. A
 * "hasApp" query parses the client parameters from the selection into instance fields and fetches
 * the client's name and logo. A "tokens" query opens the authorize screen, or the app's launcher
 * when no one is logged in, then blocks on a static TokenResultLatch for up to three minutes. The
 * result arrives through accept, deny or error, which broadcast a nonce-tagged intent.
 * resultReceiver fills the latch from that intent and releases the waiting query.
 */
package com.tallavik.cux.content_provider;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tallavik.cux.R;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.utils.Constants;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface provider for Razer Services.
 */

public class RazerContentTokenProvider extends ContentProvider {

    /**
     * Set in onCreate so other code in the process can reach the live provider through
     * getProviderInstance and call accept, deny or error on it.
     */
    private static RazerContentTokenProvider providerInstance;

    /**
     * Only getType uses this matcher; query picks its branch by a substring test on the URI path
     * instead.
     */
    private static final UriMatcher uriMatcher = getUriMatcher();
    private static final int TOKEN_REQUEST = 1;
    private static final int HAS_APP_ID = 2;

    private static final String KEY_RESULT_NONCE = "KEY_RESULT_NONCE";
    /**
     * A 130-bit random value in base 32, made once per process; only broadcasts sent through
     * sendResult carry it, so resultReceiver ignores any other intent with the same actions.
     */
    private static final String RESULT_NONCE = new BigInteger(130, new SecureRandom()).toString(32);

    /**
     * Registered for three actions by gotoAuthorizePage; it copies one result into the current
     * static latch, releases it and unregisters itself.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing action or a wrong or absent nonce ends the call here without
            // unregistering, so the receiver keeps waiting for a genuine result.
            if (intent == null || intent.getAction() == null
                    || !RESULT_NONCE.equals(intent.getStringExtra(KEY_RESULT_NONCE))) {
                return;
            }
            if (intent.getAction().equals("com.tallavik.cux.content_provider.FILTER_USER_DENY")) {
                // A denial clears the token fields, so the waiting query finds neither an error
                // nor a token and returns null.
                latch.refreshToken = null;
                latch.accessToken = null;
                latch.acceptedScopes = null;
                latch.countDown();
                pendingAuth = false;
            }
            else if (intent.getAction().equals("com.tallavik.cux.content_provider.FILTER_USER_ACCEPT")) {
                accessToken = intent.getStringExtra("KEY_ACCESS_TOKEN");
                refreshToken = intent.getStringExtra("KEY_REFRESH_TOKEN");
                // An intent without this extra yields 0 as the expiry time.
                latch.expiryTime = intent.getLongExtra("KEY_EXPIRES_IN", 0);
                latch.acceptedScopes = intent.getStringArrayExtra("KEY_SCOPES_ARRAY");

                latch.accessToken = accessToken;
                latch.refreshToken = refreshToken;
                latch.countDown();
                pendingAuth = false;
            }
            else if (intent.getAction().equals("com.tallavik.cux.content_provider.FILTER_ERROR"))
            {
                // Only the error is set, so query takes its error branch ahead of any token check.
                latch.error = intent.getStringExtra("error");
                latch.countDown();
                pendingAuth = false;
            }

            // Unregistering after each handled result means every token request needs a fresh
            // registration from gotoAuthorizePage.
            getContext().unregisterReceiver(this);
        }
    };

    static String accessToken;
    static String refreshToken;
    static long expirytime;
    /**
     * Static and replaced on each token request, so the receiver always writes into the latch of
     * the newest request.
     */
    static TokenResultLatch latch;

    String clientId;
    String[] scopesArray;
    String appName;
    String appIcon;
    String redirectUrl;
    String clientSecret;
    String appPackage;

    /**
     * Set true when a token request starts and false on accept, deny, error or timeout.
     */
    public volatile boolean pendingAuth = false;

    private static UriMatcher getUriMatcher() {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(RazerInfo.PROVIDER_NAME, "tokens", TOKEN_REQUEST);
        uriMatcher.addURI(RazerInfo.PROVIDER_NAME, "hasApp", HAS_APP_ID);


        return uriMatcher;
    }

    /**
     * Packs the granted tokens, scopes and expiry into an accept broadcast that resultReceiver
     * turns into a token row.
     */
    public void accept(Context context, String accessToken, String refreshToken, long expiryTime, String[] scopes) {
        Intent data = new Intent("com.tallavik.cux.content_provider.FILTER_USER_ACCEPT");
        data.putExtra("KEY_ACCESS_TOKEN", accessToken);
        data.putExtra("KEY_REFRESH_TOKEN", refreshToken);
        data.putExtra("KEY_SCOPES_ARRAY", scopes);
        data.putExtra("KEY_EXPIRES_IN", expiryTime);
        sendResult(context, data);
    }

    public void deny(Context context) {
        Intent data = new Intent("com.tallavik.cux.content_provider.FILTER_USER_DENY");
        sendResult(context, data);

    }

    public void error(Context context, String errorText) {
        Intent data = new Intent("com.tallavik.cux.content_provider.FILTER_ERROR");
        data.putExtra("error", errorText);
        sendResult(context, data);
    }

    /**
     * Limiting the intent to this app's package and adding the nonce lets resultReceiver accept
     * only these broadcasts.
     */
    private static void sendResult(Context context, Intent data) {
        data.setPackage(context.getPackageName());
        data.putExtra(KEY_RESULT_NONCE, RESULT_NONCE);
        context.sendBroadcast(data);
    }


    @Override
    public boolean onCreate() {
        Log.e("providerMkit2", "Oncreate");
        providerInstance = this;
        return true;
    }

    public static RazerContentTokenProvider getProviderInstance() {
        return providerInstance;
    }

    /**
     * The receiver must be registered before the activity starts, or a fast result could be
     * broadcast while nothing is listening.
     */
    public void gotoAuthorizePage() {
        getContext().registerReceiver(resultReceiver, new IntentFilter("com.tallavik.cux.content_provider.FILTER_USER_ACCEPT"));
        getContext().registerReceiver(resultReceiver, new IntentFilter("com.tallavik.cux.content_provider.FILTER_USER_DENY"));
        getContext().registerReceiver(resultReceiver, new IntentFilter("com.tallavik.cux.content_provider.FILTER_ERROR"));

        Intent intent = new Intent(getContext(), RazerAuthorizeActivity.class);
        intent.putExtra("KEY_CLIENT_ID", clientId);
        // NEW_TASK is required because a provider's context is not an Activity; CLEAR_TASK and
        // NO_HISTORY give the screen a fresh task that is not kept in history.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("KEY_SCOPES_ARRAY", scopesArray);
        intent.putExtra("KEY_REDIRECT_URL", redirectUrl);
        intent.putExtra("KEY_CLIENT_SECRET_KEY", clientSecret);
        intent.putExtra("KEY_APP_ICON_URL", appIcon);
        intent.putExtra("KEY_APP_NAME", appName);
        getContext().startActivity(intent);
    }

    /**
     * Used when no one is logged in; it opens this app's own launch activity and registers no
     * receiver.
     */
    private void launchLaucher() {
        PackageManager pm = getContext().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(getContext().getPackageName());
        getContext().startActivity(intent);
    }

    private void getClientInfo() throws ConfigError, IOException {
        String message = null;
        // The fetch runs only while a name or logo is missing; query nulls both first, so each
        // "hasApp" query fetches again.
        if (appName == null || appIcon == null) {
            try {

                ModelCache modelCache = ModelCache.getInstance(getContext());
                String infoResponse = modelCache.getAuthenticationModel().getThirdPartyClientInfo(clientId, scopesArray, clientSecret);
                JSONObject responseError = new JSONObject(infoResponse);
                // A server-side error description becomes a ConfigError, which query returns as an
                // error row with no retry.
                if (responseError.has("error_description")) {
                    message = responseError.getString("error_description");
                    throw new ConfigError(message);
                } else {
                    if (responseError.has("client_name")) appName = responseError.getString("client_name");

                    if (responseError.has("client_logo")) appIcon = responseError.getString("client_logo");
                }


            } catch (JSONException e) {
                // A malformed response is reported as an IOException, so query treats it like a
                // network failure and retries once.
                throw new IOException(e);
            }
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Log.e("providerMkit2", "query" + uri.toString());
        MatrixCursor returnCursor = null;

        if (uri.toString().contains(RazerInfo.CONTENT_URI_HAS_APP.getPath())) {

            if (selectionArgs != null && selectionArgs.length > 0) {
                // For example, selection "KEY_CLIENT_ID=%s" with arguments {"abc"} becomes
                // "KEY_CLIENT_ID=abc".
                selection = String.format(selection, selectionArgs);
            }
            // The selection is a query string; parse it through a placeholder URL to read its parameters.
            Uri url = Uri.parse("https://provider.example?" + selection);


            try {
                clientId = url.getQueryParameter("KEY_CLIENT_ID");
                // The fields are reset before parsing so values from an earlier caller cannot leak
                // in. If KEY_SCOPES_ARRAY is missing, the split throws, scopesArray stays null and
                // the query returns null.
                appName = null;
                appIcon = null;
                scopesArray = null;
                clientSecret = null;
                // For example, "[profile, email]" becomes {"profile", "email"}.
                scopesArray = url.getQueryParameter("KEY_SCOPES_ARRAY").replace("[", "").replace("]", "").replace(" ", "").split(",");
                redirectUrl = url.getQueryParameter("KEY_REDIRECT_URL");
                // A literal "null", in any case, counts as no secret.
                if (url.getQueryParameter("KEY_CLIENT_SECRET_KEY")!= null && !url.getQueryParameter("KEY_CLIENT_SECRET_KEY").equalsIgnoreCase("null")) {
                    clientSecret = url.getQueryParameter("KEY_CLIENT_SECRET_KEY");
                }
                appPackage = url.getQueryParameter("KEY_PACKAGE");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Without a client id and scopes, no row is built and the cursor stays null.
            if (clientId != null && scopesArray != null) {
                try {
                    getClientInfo();
                } catch (ConfigError e) {
                    e.printStackTrace();
                    returnCursor = new MatrixCursor(RazerInfo.ERROR_COLUMNS);
                    returnCursor.addRow(new String[]{RazerInfo.Entry.RESPONSE_TYPE_ERROR, e.getMessage()});
                    return returnCursor;
                } catch (IOException e) {
                    // An IOException gets one retry; a second IOException becomes the no-network
                    // message.
                    e.printStackTrace();
                    // Retry once before reporting a network error.
                    try {
                        getClientInfo();
                    } catch (ConfigError e1) {
                        e1.printStackTrace();
                        returnCursor = new MatrixCursor(RazerInfo.ERROR_COLUMNS);
                        returnCursor.addRow(new String[]{RazerInfo.Entry.RESPONSE_TYPE_ERROR, e1.getMessage()});
                        return returnCursor;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        returnCursor = new MatrixCursor(RazerInfo.ERROR_COLUMNS);
                        returnCursor.addRow(new String[]{RazerInfo.Entry.RESPONSE_TYPE_ERROR, getContext().getString(R.string.cux_no_network_connection)});
                        return returnCursor;
                    }
                }

                returnCursor = new MatrixCursor(RazerInfo.CAN_BE_CONSUMED_COLUMNS);
                // The app_name column carries this app's package name, not the client name just
                // fetched.
                returnCursor.addRow(new String[]{RazerInfo.Entry.RESPONSE_TYPE_APP_INFO, getContext().getPackageName(), Constants.JENKINS_BUILD_NUMBER});
            }

        } else if (uri.toString().contains(RazerInfo.CONTENT_URI_TOKENS.getPath())) {
            pendingAuth = true;
            ModelCache modelCache = ModelCache.getInstance(getContext());
            if (modelCache.getAuthenticationModel().isLoggedIn()) {
                gotoAuthorizePage();
            } else {
                launchLaucher();
            }
            // Releases any query still waiting on the previous latch, so it does not block for its
            // full timeout.
            if (latch != null) latch.countDown();
            latch = new TokenResultLatch(1);

            try {
                Log.e("providerMkit2", "before latch");

                // On timeout the latch fields stay null, so the code below returns null. The
                // unregister can fail because the receiver may already be gone or, in the launcher
                // branch, was never registered.
                if (!latch.await(3, TimeUnit.MINUTES)) {
                    pendingAuth = false;
                    try {
                        getContext().unregisterReceiver(resultReceiver);
                    } catch (IllegalArgumentException ignored) {
                        // Receiver was not registered.
                    }
                }

                Log.e("providerMkit2", "after latch");

            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
            // An error takes precedence over tokens; with neither, as after a denial or timeout,
            // the result is null.
            if (latch != null && latch.error != null) {
                returnCursor = new MatrixCursor(RazerInfo.ERROR_COLUMNS);
                returnCursor.addRow(new String[]{RazerInfo.Entry.RESPONSE_TYPE_ERROR, latch.error});

                return returnCursor;
            } else if ((latch != null && latch.accessToken != null)) {
                returnCursor = new MatrixCursor(RazerInfo.TOKEN_COLUMNS);
                // The expiry goes out as a decimal string and the scopes as Arrays.toString, e.g.
                // "[profile, email]".
                returnCursor.addRow(new String[]{RazerInfo.Entry.RESPONSE_TYPE_TOKEN, latch.accessToken, latch.refreshToken, String.valueOf(latch.expiryTime), Arrays.toString(latch.acceptedScopes)});
                Log.e("providerMkit2", "success");
            } else {
                return null;
            }

        }
        return returnCursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        Log.e("providerMkit2", "getType" + uri.toString());
        // Both known paths share one MIME type; any other URI gives null.
        switch (uriMatcher.match(uri)) {
            case TOKEN_REQUEST:
                return "vnd.android.cursor.dir/vnd" + ".com.razer.RazerContentProvider";

            case HAS_APP_ID:
                return "vnd.android.cursor.dir/vnd" + ".com.razer.RazerContentProvider";

            default:
                return null;
        }
    }


    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        // Writes are not supported: insert returns null, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
        return 0;
    }

}
