/*
 * Decides where a launch goes when single sign-on may apply. It checks for an existing account,
 * logs in with it through loaders, then opens either the ID-creation screen or the start screen
 * and finishes the current Activity. The constructor registers two loaders under fixed ids;
 * startSSO or a successful legacy check restarts them, and onLoadFinished routes on their results.
 * An account without stored OAuth credentials goes through the legacy loader first, and an OK
 * result from it leads on to the SSO login. onCreate records the start time used to hold the
 * splash screen for a minimum duration.
 */
package com.tallavik.cux.presenter;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;

import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.LogoutOrSSOScreen;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.loaders.BaseTaskLoader;
import com.tallavik.cux.loaders.LegacyAccountLoader;
import com.tallavik.cux.loaders.SSOLoginLoaderNoRevoke;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.view.SSOSwitchView;

public class SelectionSSoPresenter extends Presenter<SSOSwitchView>
        implements
                LoaderManager.LoaderCallbacks<Object> {
    private static final String TAG = SelectionSSoPresenter.class.getSimpleName();
    /**
     * Boolean argument key set on every SSO login restart in checkCurrentAccountsAndProgress.
     */
    private static final String CONVERSION_KEY = "com.tallavik.cux.splash.conversion_needed";
    private BaseActivity mActivity;
    private SynapseAuthenticationModel mAuthModel;
    /**
     * onCreateLoader and onLoadFinished switch on these loader ids, so each must stay distinct
     * within this Activity's LoaderManager.
     */
    private static final int SSO_LOGIN_LOADER = 1338;
    private static final int LEGACY_ACCOUNT_LOADER = 1339;
    private LoaderManager mLoaderManager;

    public SelectionSSoPresenter(BaseActivity context, SSOSwitchView view) {
        super(context, view);
        mActivity = context;
        // initLoader reconnects to an existing loader with the same id, for example after a
        // configuration change, instead of creating a new one.
        mLoaderManager = context.getSupportLoaderManager();
        mLoaderManager.initLoader(SSO_LOGIN_LOADER, null, this);
        mLoaderManager.initLoader(LEGACY_ACCOUNT_LOADER, null, this);
        mAuthModel = ModelCache.getInstance(mActivity).getAuthenticationModel();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        BaseTaskLoader retLoader = null;
        switch (i) {
            case SSO_LOGIN_LOADER:
                retLoader = new SSOLoginLoaderNoRevoke(mContext, mAuthModel);
                break;
            case LEGACY_ACCOUNT_LOADER:
                retLoader = new LegacyAccountLoader(mContext, mAuthModel);
                break;
        }

        return retLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        switch (loader.getId()) {
            case SSO_LOGIN_LOADER: {
                // The SSO loader delivers a Pair of status and auth data; null means no result and
                // is shown as an unknown error. Any code other than OK or NO_NETWORK is treated as
                // the account not being authorized, and the view receives the own account, which
                // may be null.
                Pair<SynapseAuthenticationModel.Status,AuthData> loginResult = (Pair<SynapseAuthenticationModel.Status, AuthData>) o;
                if (loginResult == null) {
                    Logger.d(TAG, "Error logging in with SSO.");
                    mView.onError(mContext.getString(R.string.cux_login_unknown_error_msg));
                } else {
                    switch (loginResult.first.code) {
                        case OK:
                            goToCreateId();
                            break;
                        case NO_NETWORK:
                            mView.noNetwork();
                            break;
                        default:
                            Account ownAccount = mAuthModel.getOwnAccount();
                            mView.unAuthorized(ownAccount);
                            break;
                    }
                }
                break;
            }
            case LEGACY_ACCOUNT_LOADER: {
                // A null or non-OK legacy result gives up on SSO and opens the start screen; OK
                // continues to the SSO login.
                SynapseAuthenticationModel.Status status = (SynapseAuthenticationModel.Status) o;
                if (status == null || status.code != SynapseAuthenticationModel.Code.OK) {
                    goToStartActivity();
                } else {
                    checkCurrentAccountsAndProgress();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Routing: an own account with stored OAuth credentials goes straight to the SSO login, and an
     * own account without them runs the legacy loader first. If there is no own account but some
     * account exists, the SSO login is still tried; with no account at all, the start screen
     * opens.
     */
    public void startSSO() {
        Account ownAccount = mAuthModel.getOwnAccount();
        mAuthModel.setAccountIsPermittedToUseApp(ownAccount);
        if (ownAccount != null) {
            String oauth = mAuthModel.mAccountManager.getUserData(ownAccount,
                    "com.tallavik.account.oauth.credentials");
            if (oauth != null)
                checkCurrentAccountsAndProgress();
            else
                mLoaderManager.restartLoader(LEGACY_ACCOUNT_LOADER, null, this);
        } else if (mAuthModel.hasAccount()) {
            checkCurrentAccountsAndProgress();
        } else {
            goToStartActivity();
        }
    }

    public void onLoggedOut() {
        goToStartActivity();
    }

    public void startNextActivity() {

    }

    private void gotoCreate() {

        // Requires mActivity to be a LogoutOrSSOScreen. Its landing intent is passed into the
        // created intent, and the current screen then closes without animation.
        Intent landingPageIntent = ((LogoutOrSSOScreen) mActivity).getLandingActivityIntent();
        Logger.d("landingPage"+landingPageIntent);
        Intent intent = IntentFactory.CreateRazerIdIntent(mContext, landingPageIntent);
        mActivity.startActivity(intent);
        finishActivity();
    }

    /**
     * Set in onCreate; if onCreate never ran it stays 0, and the elapsed time becomes the full
     * current epoch time.
     */
    long startTime;

    /**
     * Broadcasts the login before any splash wait. Example: with a 2000 ms minimum and 500 ms
     * elapsed since onCreate, gotoCreate is posted after 1500 ms; with 2500 ms elapsed, or a
     * minimum of 0, it runs at once. new Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one, such as the main thread where loader callbacks arrive.
     */
    private void goToCreateId() {
        mContext.sendBroadcast(new Intent(Constants.FILTER_USER_LOGGED_IN));
        long elapsedTime = System.currentTimeMillis() - startTime;
        if(IntentFactory.sMinimumSplashDisplayTime > 0 && elapsedTime < IntentFactory.sMinimumSplashDisplayTime) {
            long sleepTime = IntentFactory.sMinimumSplashDisplayTime - elapsedTime;
            Logger.d("sleeping for:"+sleepTime);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoCreate();
                }
            }, sleepTime);
        } else {
            gotoCreate();
        }
    }

    /**
     * restartLoader discards any earlier SSO load, so each call starts a fresh login with the
     * conversion flag set.
     */
    private void checkCurrentAccountsAndProgress() {
        Bundle args = new Bundle();
        args.putBoolean(CONVERSION_KEY, true);
        mLoaderManager.restartLoader(SSO_LOGIN_LOADER, args, this);
    }

    private void goToStartActivity() {
        // A landing intent carried in the incoming intent takes priority, and the Activity's own
        // landing intent is the fallback. The skip-button flag defaults to false when the extra is
        // absent.
        Intent landingPageIntent = IntentFactory.getLandingPageIntent(mActivity.getIntent());
        if(landingPageIntent == null)
            landingPageIntent = ((LogoutOrSSOScreen)mActivity).getLandingActivityIntent();

        boolean enableSkip = mActivity.getIntent().getBooleanExtra("com.tallavik.cux.base.IntentFactory.ENABLE_SKIP_BUTTON", false);
        Intent intent = IntentFactory.CreateStartIntent(mContext, landingPageIntent, true, true, enableSkip);
        mContext.startActivity(intent);
        finishActivity();
    }
}
