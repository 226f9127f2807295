/*
 * Shows a consent screen that names a requesting app and lists the scopes it asks for, then
 * reports grant, deny or error to the shared token provider instance. App details and scopes
 * arrive as intent extras, and a saved instance state overrides them when one is present. Grant
 * runs ExchangeToken off the main thread; it fetches third-party tokens through the authentication
 * model and turns the JSON reply into a TokenObject or an error. Any pause closes the screen and
 * clears its task, and the fromSucess and exchanging flags decide whether that pause also counts
 * as a denial.
 */
package com.tallavik.cux.content_provider;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.BgCustomizableActivity;
import com.tallavik.cux.components.CuxV3AccentedNoStroke;
import com.tallavik.cux.components.CuxV3WhiteButton5DpHollow;
import com.tallavik.cux.custom.MoviePlayer;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.ExpandableText;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public final class RazerAuthorizeActivity extends BgCustomizableActivity implements MoviePlayer.PlayerFeedback {
    private AsyncTask<String,String,Boolean> prepareVideoTask;
    private TextView provideAccessTo;
    private TextView willHaveAccessTo;
    private File videoPath;
    private CuxV3AccentedNoStroke grant;
    private CuxV3WhiteButton5DpHollow deny;
    private String[] scopes;
    private LinearLayout scopesContainer;
    /**
     * Filled from the intent or the saved bundle in onCreate; appName and scopes must be non-null
     * by the time the layout is built, because both are dereferenced there.
     */
    private String appIcon, appName, appRedirectUrl, appId, clientSecret;
    private String accessToken = null;
    private String refreshToken = null;
    private SimpleDraweeView appIconSimpleDraweee;
    private TextView appNameTextView;
    private ProgressBar grantProgress;
    /**
     * Set just before finish() once a result or error has been sent, so the pause that finish()
     * causes doesn't also send a denial.
     */
    private boolean fromSucess = false;
    /**
     * True while ExchangeToken runs. A pause then leaves the answer to the exchange.
     */
    private boolean exchanging = false;

    /**
     * Keys are lowercase scope names; a requested scope with no entry here gets no row on screen.
     */
    private HashMap<String, String> descriptionMap = new HashMap<>();

    /**
     * Writes every input so a recreated screen can rebuild itself; onCreate restores only when the
     * refresh-token key exists, so that key must stay written here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Constants.KEY_REFRESH_TOKEN, refreshToken);
        outState.putString(Constants.KEY_ACCESS_TOKEN, accessToken);
        outState.putString(Constants.KEY_CLIENT_SECRET_KEY, clientSecret);
        outState.putStringArray(Constants.KEY_SCOPES_ARRAY, scopes);
        outState.putString(Constants.KEY_REDIRECT_URL, appRedirectUrl);
        outState.putString(Constants.KEY_APP_ICON_URL, appIcon);
        outState.putString(Constants.KEY_APP_NAME, appName);
        outState.putString(Constants.KEY_CLIENT_ID, appId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back counts as an explicit denial before the task is closed.
     */
    @Override
    public void onBackPressed() {
        RazerContentTokenProvider.getProviderInstance().deny(this);
        closeAndRemoveFromRecent();
    }

    /**
     * Any pause ends the screen, since closeAndRemoveFromRecent finishes it. The pause counts as a
     * denial unless a result was already sent or an exchange is still running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!fromSucess && !exchanging)
            RazerContentTokenProvider.getProviderInstance().deny(this);
        closeAndRemoveFromRecent();
    }

    /**
     * Starts the do-nothing activity with NEW_TASK and CLEAR_TASK, which clears the task it lands
     * in and keeps that task out of recents. finishAffinity() and finish() then close this
     * activity and the others of its affinity below it. The started activity finishes at once, so
     * nothing remains on screen.
     */
    private void closeAndRemoveFromRecent() {
        Intent intent = new Intent(this, DoNothingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
        finishAffinity();
        finish();
    }

    /**
     * Reapplies only the tokens and client secret; onCreate has already restored the remaining
     * fields from the same bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        refreshToken = savedInstanceState.getString(Constants.KEY_REFRESH_TOKEN);
        accessToken = savedInstanceState.getString(Constants.KEY_ACCESS_TOKEN);
        clientSecret = savedInstanceState.getString(Constants.KEY_CLIENT_SECRET_KEY);
    }

    /**
     * Matched after lowercasing; the first four have descriptions in descriptionMap, while openid
     * has none and so never gets a row.
     */
    public static final String SCOPE_EMAIL = "email";
    public static final String SCOPE_PHONE = "phone";
    public static final String SCOPE_PROFILE = "profile";
    public static final String SCOPE_ADDRESS = "address";

    public static final String SCOPE_OPENID = "openid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras are read first; a saved bundle below overwrites them, so a recreated
        // screen keeps what it saved rather than the launch values.
        if (getIntent() != null) {
            refreshToken = getIntent().getStringExtra(Constants.KEY_REFRESH_TOKEN);
            accessToken = getIntent().getStringExtra(Constants.KEY_ACCESS_TOKEN);
            scopes = getIntent().getStringArrayExtra(Constants.KEY_SCOPES_ARRAY);
            appRedirectUrl = getIntent().getStringExtra(Constants.KEY_REDIRECT_URL);
            appIcon = getIntent().getStringExtra(Constants.KEY_APP_ICON_URL);
            appName = getIntent().getStringExtra(Constants.KEY_APP_NAME);
            appId = getIntent().getStringExtra(Constants.KEY_CLIENT_ID);
            clientSecret = getIntent().getStringExtra(Constants.KEY_CLIENT_SECRET_KEY);
        }
        // Restores only when the refresh-token key is present, which onSaveInstanceState always
        // writes; without it, the intent values stand.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(Constants.KEY_REFRESH_TOKEN)) {
            refreshToken = savedInstanceState.getString(Constants.KEY_REFRESH_TOKEN);
            accessToken = savedInstanceState.getString(Constants.KEY_ACCESS_TOKEN);
            scopes = savedInstanceState.getStringArray(Constants.KEY_SCOPES_ARRAY);
            appRedirectUrl = savedInstanceState.getString(Constants.KEY_REDIRECT_URL);
            appIcon = savedInstanceState.getString(Constants.KEY_APP_ICON_URL);
            appName = savedInstanceState.getString(Constants.KEY_APP_NAME);
            appId = savedInstanceState.getString(Constants.KEY_CLIENT_ID);
            clientSecret = savedInstanceState.getString(Constants.KEY_CLIENT_SECRET_KEY);
        }

        String email = "";
        UserDataV7 dataV7 = ModelCache.getInstance(this).getAuthenticationModel().getCachedUserData();
        if (dataV7.GetPrimaryEmail() != null && !TextUtils.isEmpty(dataV7.GetPrimaryEmail().Login)) {
            email = dataV7.GetPrimaryEmail().Login;
        }

        // Keys are lowercase so that the loop below, which lowercases each requested scope,
        // matches "Email" to "email".
        descriptionMap.put(SCOPE_EMAIL, getString(R.string.email_scope_description));
        descriptionMap.put(SCOPE_PHONE, getString(R.string.phone_scope_description));
        descriptionMap.put(SCOPE_PROFILE, getString(R.string.scope_profile));
        descriptionMap.put(SCOPE_ADDRESS, getString(R.string.scope_address));

        setContentView(R.layout.activity_razer_authorize);

        appIconSimpleDraweee = (SimpleDraweeView) findViewById(R.id.appIcon);
        appIconSimpleDraweee.setImageURI(appIcon);
        appNameTextView = (TextView) findViewById(R.id.appNameTextView);
        appNameTextView.setText(appName);
        appNameTextView.setVisibility(View.GONE);
        grant = (CuxV3AccentedNoStroke) findViewById(R.id.grant);
        deny = (CuxV3WhiteButton5DpHollow) findViewById(R.id.deny);
        scopesContainer = (LinearLayout) findViewById(R.id.scopes);
        grantProgress = (ProgressBar) findViewById(R.id.grantProgress);
        provideAccessTo = (TextView) findViewById(R.id.provideAccessTo);
        willHaveAccessTo = (TextView) findViewById(R.id.app_will_have_access_to);
        // Whitens, bolds and scales appName by 1.143 inside the title. indexOf returns -1 if the
        // formatted text lacks appName, and setSpan then throws, so the string resource must
        // contain it.
        String title = String.format(getString(R.string.do_you_want_to_authorize_app_to_create_an_account_using_your_razer_id), appName);
        int startTitle = title.indexOf(appName);
        SpannableString SS = new SpannableString(title);
        SS.setSpan(new ForegroundColorSpan(Color.WHITE), startTitle, startTitle + appName.length(), 0); // set color
        SS.setSpan(new StyleSpan(Typeface.BOLD), startTitle, startTitle + appName.length(), 0);
        SS.setSpan(new RelativeSizeSpan(1.143f), startTitle, startTitle + appName.length(), 0);
        provideAccessTo.setText(SS);
        // This styling always covers characters 0 to appName.length(), so it marks the name only
        // when the formatted text begins with it.
        String willhaveAccessString = String.format(getString(R.string.app_will_have_access_to), appName);
        SpannableString willhaveAccessSpan = new SpannableString(willhaveAccessString);
        willhaveAccessSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, appName.length(), 0); // set color
        willhaveAccessSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, appName.length(), 0);
        willhaveAccessSpan.setSpan(new RelativeSizeSpan(1.143f), 0, appName.length(), 0);
        willHaveAccessTo.setText(willhaveAccessSpan);
        // One row per described scope: for ["OpenID", "Email"], "openid" has no description and is
        // skipped, and "email" gets a row titled "EMAIL" with its description.
        int ln = scopes.length;
        for (int i = 0; i < ln; i++) {
            String scope = scopes[i].toLowerCase();
            if (descriptionMap.containsKey(scope)) {
                ExpandableText item = new ExpandableText(scopesContainer.getContext());
                item.setTitle(scope.toUpperCase());
                item.setSubtext(descriptionMap.get(scope.toLowerCase()));
                scopesContainer.addView(item);
            }
        }

        // onPreExecute disables and hides the button, so a tap can't start a second exchange while
        // one is running.
        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ExchangeToken().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // An explicit denial is sent first, then the task is closed; the pause that follows sends
        // its own deny call too, since fromSucess stays false.
        deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RazerContentTokenProvider.getProviderInstance().deny(RazerAuthorizeActivity.this);
                closeAndRemoveFromRecent();
            }
        });
    }

    @Override
    public void playbackStopped() {

    }

    /**
     * Returns Object so that one result can be a TokenObject, a ConfigError built from the
     * server's reply, or any exception thrown on the way; onPostExecute acts on the type.
     */
    class ExchangeToken extends AsyncTask<String, String, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            exchanging = true;
            grant.setEnabled(false);
            grantProgress.setVisibility(View.VISIBLE);
            grant.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Object doInBackground(String... strings) {
            Object r;
            try {
                // Blocking call on the pool thread; the reply is parsed as JSON, so a reply that
                // isn't JSON throws and ends in the catch below.
                String returnString = ModelCache.getInstance(RazerAuthorizeActivity.this).getAuthenticationModel().getThirdPartyTokens(appId, scopes, clientSecret);
                JSONObject jobToken = new JSONObject(returnString);
                // An error_description in the reply becomes a returned ConfigError rather than a
                // thrown one, so the catch never sees it.
                if (jobToken.has("error_description")) {
                    r = new ConfigError(jobToken.getString("error_description"));
                } else {
                    TokenObject object = new TokenObject();
                    object.accessToken = jobToken.getString("access_token");
                    int expiresIn = jobToken.getInt("expires_in");
                    // Turns a lifetime in seconds into an absolute time in milliseconds:
                    // expires_in 3600 read at time T gives T + 3,600,000.
                    object.expiryTime = System.currentTimeMillis() + (long) (expiresIn * 1000);
                    // Granted scopes come space-separated, so "openid email" gives ["openid",
                    // "email"]; without a scope field, the requested scopes are taken as granted.
                    String responseScope = jobToken.optString("scope", null);
                    if (responseScope != null) {
                        object.grantedScopes = responseScope.split(" ");
                    } else {
                        object.grantedScopes = scopes;
                    }
                    r = object;
                }
            } catch (Exception e) {
                e.printStackTrace();
                r = e;
            }
            return r;
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);
            // The flag is cleared first, so any pause from here on follows the fromSucess rule
            // again.
            exchanging = false;
            grantProgress.setVisibility(View.GONE);
            grant.setVisibility(View.VISIBLE);
            if (s instanceof Exception) {
                grant.setEnabled(true);
                // A screen that a pause has closed can't be retried, so a failure denies.
                if (isFinishing() && !(s instanceof ConfigError))
                    RazerContentTokenProvider.getProviderInstance().deny(RazerAuthorizeActivity.this);
                // A network failure shows the no-network snackbar and leaves grant enabled for a
                // retry; other exceptions apart from ConfigError show their own message instead.
                if (s instanceof IOException)
                    Utils.createNoNetworkSnackbarAndShow(RazerAuthorizeActivity.this, findViewById(android.R.id.content));
                else if (s instanceof ConfigError) {
                    // fromSucess is set before the error report and finish(), so the pause that
                    // follows doesn't send a denial as well.
                    fromSucess = true;
                    RazerContentTokenProvider.getProviderInstance().error(RazerAuthorizeActivity.this, ((ConfigError) s).getMessage());
                    finish();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), ((Exception) s).getMessage(), Snackbar.LENGTH_SHORT).show();
                }
            } else if (s instanceof TokenObject) {
                // Hands the token, the expiry and the granted scopes to the provider; fromSucess
                // then keeps the pause caused by finish() from sending a denial.
                RazerContentTokenProvider.getProviderInstance().accept(
                        RazerAuthorizeActivity.this,
                        ((TokenObject) s).accessToken,
                        ((TokenObject) s).refreshToken,
                        ((TokenObject) s).expiryTime,
                        ((TokenObject) s).grantedScopes);
                fromSucess = true;
                finish();
            }
        }
    }
}
