/*
 * Shows the signed-in SSO account's avatar, nickname and email, and lets the user either continue
 * into the app or switch accounts. On create it fills the profile from cached user data and starts
 * a background consent check. Until that check reports consent, the continue button re-runs it,
 * and accepting the consent page then proceeds on its own. Continuing marks the account active and
 * runs the SSO login loader, whose success chains into the ID-check loader; that loader chooses
 * between the ID setup screen and returning a login result to the caller's landing page. Each
 * resume re-checks that the stored account still matches the email the activity was started with.
 */
package com.tallavik.cux.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.R;
import com.tallavik.cux.base.CommonConstants;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.dialogs.TosWebViewFragment;
import com.tallavik.cux.loaders.BaseTaskLoader;
import com.tallavik.cux.loaders.CheckRazerIdExistsLoader;
import com.tallavik.cux.loaders.SSOLoginLoader;
import com.tallavik.cux.loaders.UserDataV7Loader;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.model.TosModel;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.SSOStartView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOStartActivity extends BgCustomizableActivity implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener, TosWebViewFragment.TosWebviewListener, SSOStartView {

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the switch-accounts text view uses this listener; the continue button has its own
        // anonymous listener set in onCreate.
        if (v.getId() == R.id.textView_switch_accounts) {
            switchAccounts(v);
        }
    }

    @Override
    protected void onLoggedOut() {
        // Passes the caller's landing page on to the start screen so it is not lost when the login
        // flow restarts.
        Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());

        startActivity(IntentFactory.CreateStartIntent(this, landingPageIntent, true, true));
        finish();
    }

    private static final String TAG = SSOStartActivity.class.getSimpleName();


    /**
     * Loader IDs that onCreateLoader and onLoadFinished switch on, so each must be distinct.
     */
    private static final int SSO_LOGIN_LOADER = 600;
    private static final int CHECK_RAZER_ID_LOADER = 601;
    private static final int USER_DATA_LOADER = 602;
    /**
     * Holds the most recent consent task so onPause can cancel it while it is still running; each
     * new check replaces the reference.
     */
    private AsyncTask lastTask;

    private AccountManager mAccountManager;
    private SimpleDraweeView mProfilePicture;
    private TextView nickName, email;
    /**
     * Email passed in the starting intent; checkIfAccountStillExists compares it with the stored
     * account name and restarts the login flow when they differ.
     */
    private String mUserEmail;

    private CuxV2AccentedButton mContinueButton;
    private TextView mSwitchAccountsTextView;

    private LoaderManager mLoaderManager;
    private SynapseAuthenticationModel mAuthModel;
    /**
     * This starts false, so onCreate asks for the consent status before the user can continue.
     */
    private boolean hasConsent = false;
    private TextView appTitle;
    private TextView fixed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cux_activity_sso_start);



        // Null when the extra is absent; the resume check then only logs a warning and compares
        // nothing.
        mUserEmail = getIntent().getStringExtra("com.tallavik.cux.base.IntentFactory.SSO_USER_EMAIL");

        mAccountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        mContinueButton = (CuxV2AccentedButton) findViewById(R.id.button_continue);
        // Enabled at first, but GetConsentTask.onPreExecute disables it until the consent check
        // returns.
        mContinueButton.setEnabled(true);
        appTitle = (TextView) findViewById(R.id.appTitle);
        fixed = (TextView) findViewById(R.id.fixed);

        mProfilePicture = (SimpleDraweeView) findViewById(R.id.avatar);
        nickName = (TextView) findViewById(R.id.nickname);
        email = (TextView) findViewById(R.id.email);
        // A title resource id of 0 or less means none is configured, so the layout's own title
        // text is kept.
        if (ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_TITLE_RESOURCE) > 0) {
            appTitle.setText(ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_TITLE_RESOURCE));
        }
        appTitle.setAllCaps(true);
        mSwitchAccountsTextView = (TextView) findViewById(R.id.textView_switch_accounts);

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without consent, the click sets fromContinue so that a later accept() goes
                // straight into the login instead of needing another tap.
                if (hasConsent) {
                    continueWithSSO(v);
                } else {
                    fromContinue = true;
                    lastTask = new GetConsentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        mSwitchAccountsTextView.setOnClickListener(this);

        mAuthModel = ModelCache.getInstance(this).getAuthenticationModel();

        mLoaderManager = getSupportLoaderManager();

        // Fills the profile views from cached data before any network call.
        loadEmailAddress();

        // hasConsent is still false at this point, so the consent check runs every time the
        // activity is created.
        if (!hasConsent) {
            lastTask = new GetConsentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Set only by a continue click made before consent exists; accept() reads it to decide whether
     * to start the login automatically.
     */
    private boolean fromContinue;

    @Override
    protected void onStart() {
        super.onStart();
        // When hasBackground is set, these text views are forced to white so they contrast with
        // the background.
        if (hasBackground) {
            mSwitchAccountsTextView.setTextColor(Color.WHITE);
            email.setTextColor(Color.WHITE);
            appTitle.setTextColor(Color.WHITE);
            fixed.setTextColor(Color.WHITE);
        }

    }


    @Override
    public void dimiss() {

    }

    @Override
    public void decline() {
        // After a decline, the next continue tap runs the consent check again.
        hasConsent = false;
    }

    @Override
    public void accept() {
        hasConsent = true;
        mContinueButton.setEnabled(true);
        if (fromContinue) {
            continueWithSSO(mContinueButton);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another app in which the account may have
        // been removed or changed.
        checkIfAccountStillExists();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops a pending consent check, and the isCancelled guard in onPostExecute
        // keeps a cancelled task from touching the button or opening the consent page.
        if (lastTask != null && lastTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            lastTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    //region Loader Methods

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // An id other than the three loader constants yields a null loader.
        BaseTaskLoader loader = null;
        if (id == SSO_LOGIN_LOADER) {
            loader = new SSOLoginLoader(this, ModelCache.getInstance(this).getAuthenticationModel(), true);
        } else if (id == CHECK_RAZER_ID_LOADER) {
            loader = new CheckRazerIdExistsLoader(this, mAuthModel);
        } else if (id == USER_DATA_LOADER) {
            // Without a signed-in user, the loader is still built, with a null id and token.
            IRazerUser razerUser = mAuthModel.getRazerUser();
            if (razerUser != null) {
                loader = new UserDataV7Loader(this, mAuthModel, razerUser.GetId(), razerUser.GetToken());
            } else {
                loader = new UserDataV7Loader(this, mAuthModel, null, null);
            }

        }

        return loader;
    }

    @Override
    public void noNetwork() {
        // Posted to the UI thread so any caller may use it; it also hides the progress dialog
        // opened by continueWithSSO.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.createNoNetworkSnackbarAndShow(SSOStartActivity.this, findViewById(android.R.id.content));
                hideProgress();
            }
        });
    }


    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case SSO_LOGIN_LOADER:
                // The login loader delivers either a Boolean on success or the exception it hit; a
                // Boolean of any value counts as success and moves on to the ID check.
                if (data instanceof Boolean) {
                    //Success
                    mLoaderManager.restartLoader(CHECK_RAZER_ID_LOADER, null, this);
                } else if (data instanceof Exception) {
                    // A network failure keeps the user signed in and only shows a snackbar; any
                    // other exception signs out and returns to the splash screen.
                    if (data instanceof IOException) {
                        noNetwork();
                    } else {
                        // An error has occurred
                        errorOutToStart(getString(R.string.cux_loginsso_failed_no_data));
                    }
                }
                break;
            case CHECK_RAZER_ID_LOADER:
                // True when the account already has the fields the app requires.
                boolean requiredFieldsFound = (Boolean) data;

                Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());

                hideProgress();

                // If fields are missing, the user goes to the ID setup screen with the landing
                // page passed on. Otherwise the caller gets RESULT_OK with the auth token and the
                // first OAuth credential, and the landing page opens if one was given.
                if (!requiredFieldsFound) {
                    Intent intent = IntentFactory.CreateRazerIdIntent(this, landingPageIntent);
                    startActivity(intent);
                    finish();
                } else {
                    setResult(RESULT_OK, IntentFactory.CreateLoginResultIntent(true, mAuthModel.getAuthToken(), (String) mAuthModel.getOAuthCredentials(null).first));
                    if (landingPageIntent != null) {
                        startActivity(landingPageIntent);
                    }
                    finish();
                }
                // The logged-in broadcast is sent on both branches.
                sendBroadcast(new Intent(Constants.FILTER_USER_LOGGED_IN));
                break;

            case USER_DATA_LOADER:
                // Any other result, such as an exception, leaves the cached profile shown by
                // loadEmailAddress in place.
                if (data instanceof UserDataV7) {
                    UserDataV7 userDataV7 = (UserDataV7) data;
                    if (userDataV7 != null) {
                        String avatarUrl = userDataV7.GetAvatarUrl();
                        mProfilePicture.setImageURI(avatarUrl);
                        nickName.setText(userDataV7.GetRazerId());
                    }
                    if (userDataV7 != null && userDataV7.GetPrimaryEmail() != null) {
                        email.setText(userDataV7.GetPrimaryEmail().Login);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    //endregion

    public void continueWithSSO(View view) {
        // With no stored account, the user is signed out and sent back to the splash screen.
        // Otherwise the account is marked permitted and active for this package before the login
        // loader starts.
        Account account = mAuthModel.getOwnAccount();
        if (account == null) {
            mAuthModel.logOut();

            String message = getString(R.string.cux_loginsso_failed_no_data);
            errorOutToStart(message);
        } else {
            mAuthModel.setAccountIsPermittedToUseApp(account);
            LoginUtils.setAccountIsActive(AccountManager.get(this), account, true, getPackageName());
            showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in, false);
            // restartLoader discards any earlier result, so each tap runs a new login rather than
            // redelivering the last one.
            mLoaderManager.restartLoader(SSO_LOGIN_LOADER, null, this);
        }
    }

    public void switchAccounts(View view) {

        Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());

        // Falls back to the inherited landingPage field when the intent carries no landing page.
        if (landingPageIntent == null)
            landingPageIntent = this.landingPage;

        // With multi-account support, a single account is just deactivated and the start screen
        // opens, while several accounts are all deactivated and the switch screen opens. Without
        // that support, the user is signed out before the switch screen opens.
        if (IntentFactory.sSupportMutipleAccount) {
            Account[] accounts = mAccountManager.getAccountsByType(CommonConstants.getAccountType(this));

            // Only a single account: deactivate it and go back to the start screen
            if (accounts.length == 1) {
                LoginUtils.setAccountIsActive(mAccountManager, accounts[0], false, getPackageName());
                startActivity(IntentFactory.CreateStartIntent(this, landingPageIntent, true, true));
            } else {
                // Sets all SSO accounts used for this app to inactive
                mAuthModel.setAllAccountsToInactive();
                startActivity(IntentFactory.createSwitchScreen(this, landingPageIntent));
            }
        } else {
            mAuthModel.logOut();
            startActivity(IntentFactory.createSwitchScreen(this, landingPageIntent));
        }
        // Every branch finishes this screen after starting the next one.
        finish();
    }

    private void checkIfAccountStillExists() {
        SynapseAuthenticationModel authenticationModel = ModelCache.getInstance(this).getAuthenticationModel();
        // If the account cannot be accessed, only a toast is attempted; a failure showing it is
        // printed and the activity stays open.
        if (!authenticationModel.canAccessAccount()) {
            try {
                authenticationModel.showAuthenticatorErrorToast();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Account account = mAuthModel.getOwnAccount();
            if (account != null) {
                if (mUserEmail == null) {
                    Log.w(TAG, "No user email for current SSO account.");
                } else {
                    String existingAccountEmail = account.name;
                    if (!existingAccountEmail.equals(mUserEmail)) {
                        onLoggedOut();
                    }
                }
            } else {
                // Apparently we have logged out already.
                Logger.d(TAG, "Could not find SSO account.");
                onLoggedOut();
            }
        }

    }

    private void loadEmailAddress() {
        // Reads only the cached copy; nothing is fetched when the cache is empty.
        UserDataV7 userDataV7 = mAuthModel.getCachedUserData();
        if (userDataV7 != null) {
            if (userDataV7.GetPrimaryEmail() != null) {
                email.setText(userDataV7.GetPrimaryEmail().Login);
            }
            nickName.setText(userDataV7.GetRazerId());
            mProfilePicture.setImageURI(userDataV7.GetAvatarUrl());
        } else {
            Log.w(TAG, "Multiple SSO accounts detected.");
        }
    }

    /**
     * Logs out the user, shows an error toast, and then returns to the landing screen.
     */
    private void errorOutToStart(final String message) {
        // Signs out before leaving so the splash screen starts without a session.
        mAuthModel.logOut();
        // The toast is posted to the UI thread so this method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SSOStartActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        Intent landingIntent = mAuthModel.getApplicationSplashIntent();

        startActivity(landingIntent);
        finish();
        // finishAffinity also closes the other activities of this task below this one, leaving
        // only the splash screen.
        finishAffinity();
    }

    /**
     * Runs TosModel.getAuthenticatedTos off the UI thread and returns either its result or the
     * exception it threw; onPostExecute then sorts the outcome by type.
     */
    private class GetConsentTask extends AsyncTask<String, String, Object> {


        private String mConsentUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The button is disabled and shows a spinner while the check runs, so a second tap
            // cannot start another check.
            mContinueButton.setEnabled(false);
            mContinueButton.showProgress();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Skipped when the task was cancelled or the activity is finishing, so no dialog opens
            // on a closing screen.
            if (!isCancelled() && !isFinishing() && mContinueButton != null) {
                mContinueButton.reset();
                if (o instanceof IOException) {
                    noNetwork();
                } else if (o instanceof ServerErrorException) {
                    errorOutToStart(((ServerErrorException) o).getMessage());
                } else if (o instanceof InvalidRefreshTokenException || o instanceof NotLoggedInException) {
                    ModelCache.getInstance(SSOStartActivity.this).getAuthenticationModel().logOut();
                    startActivity(ModelCache.getInstance(SSOStartActivity.this).getAuthenticationModel().getApplicationSplashIntent());
                    finish();
                    finishAffinity();
                } else if (o instanceof JSONObject) {
                    JSONObject job = (JSONObject) o;
                    try {
                        // The response must contain has_consent, and when that is false also
                        // consent_url, which opens in TosWebViewFragment, whose accept and decline
                        // callbacks set hasConsent. A missing key throws JSONException, which is
                        // only printed, so hasConsent keeps its value.
                        boolean hasConsent = job.getBoolean("has_consent");
                        if (hasConsent) {
                            SSOStartActivity.this.hasConsent = true;
                            if (mContinueButton != null) {
                            }
                        } else {
                            SSOStartActivity.this.hasConsent = false;
                            mConsentUrl = job.getString("consent_url");
                            TosWebViewFragment.createInstance(mConsentUrl).show(getSupportFragmentManager(), "tos");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Re-enabled for every result type, including types not handled above.
                mContinueButton.setEnabled(true);
            }
        }


        @Override
        protected Object doInBackground(String... strings) {
            Object response = null;
            try {
                // Catches every Exception so a failure reaches onPostExecute as the result instead
                // of ending the background work unhandled.
                response = TosModel.getAuthenticatedTos(SSOStartActivity.this);
            } catch (Exception e) {
                response = e;
                e.printStackTrace();
            }
            return response;
        }
    }
}
