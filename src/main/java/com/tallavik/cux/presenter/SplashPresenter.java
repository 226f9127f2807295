/*
 * Decides where the app goes after the splash screen: the sign-in start screen, the account switch
 * screen, the SSO start screen, or the create-ID screen once an SSO login loader has finished.
 * startInit first prunes accounts with expired tokens and then routes by account state in
 * checkCurrentAccountsAndProgress. For a permitted account it restarts SSOLoginLoader, and
 * onLoadFinished picks the next screen from the loader's result. onCreate records startTime, and
 * goToCreateId uses it to keep the splash up for a minimum time; it also needs the Handler that
 * startInit creates, so startInit must run first.
 */
package com.tallavik.cux.presenter;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.cux.activity.SplashActivity;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.loaders.SSOLoginLoader;
import com.tallavik.cux.model.AccountCacher;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.view.SplashView;

import java.io.IOException;

public class SplashPresenter extends Presenter<SplashView> implements LoaderManager.LoaderCallbacks<Object>
{
	private static final String TAG = SplashPresenter.class.getSimpleName();
	/**
	 * Loader id that onCreateLoader and onLoadFinished switch on; it must match the id passed to
	 * restartLoader.
	 */
	private static final int SSO_LOGIN_LOADER = 1338;

	/**
	 * Set in onCreate and read by goToCreateId to measure how long the splash has been visible.
	 */
	long   startTime;
	private SynapseAuthenticationModel mAuthModel;
    private LoaderManager mLoaderManager;
	/**
	 * Bundle key that carries the OAuth conversion flag from checkCurrentAccountsAndProgress into
	 * onCreateLoader.
	 */
	private static final String CONVERSION_KEY = "com.tallavik.cux.splash.conversion_needed";

	private BaseActivity mActivity;
	public SplashPresenter(BaseActivity activity, SplashView splashView)
	{
        super(activity, splashView);
		mActivity = activity;
		mLoaderManager = activity.getSupportLoaderManager();
		mAuthModel = ModelCache.getInstance(activity).getAuthenticationModel();
	}

    /**
     * Created in startInit, so it posts to the looper of the thread that called startInit; the
     * delayed gotoCreate runs there.
     */
    private Handler postDelayedHandler;
    public void startInit()
    {
        postDelayedHandler = new Handler();
        // Expired accounts are removed first so that getOwnAccount and hasAccount below only see
        // accounts with usable tokens.
        mAuthModel.removeAccountsWithExpiredTokens();
        Account account = mAuthModel.getOwnAccount();
        if(account != null)
        {
            checkCurrentAccountsAndProgress();
        }
        else
        {
            if(mAuthModel.hasAccount())
            {
                checkCurrentAccountsAndProgress();
            }
            else
            {
                goToStartActivity();
            }
        }
    }

	@Override
	public void onCreate()
	{
		super.onCreate();

		startTime = System.currentTimeMillis();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void gotoCreate()
	{
		Intent landingPageIntent = ((SplashActivity) mActivity).getLandingActivityIntent();
		Intent intent = IntentFactory.CreateRazerIdIntent(mContext, landingPageIntent);
		mActivity.startActivity(intent);
		finishActivity();
	}

	private void goToCreateId()
	{
		// Example: with a 2000 ms minimum and 500 ms elapsed, gotoCreate is posted 1500 ms later;
		// with a minimum of 0, or 2000 ms or more elapsed, it runs at once.
		long difference = System.currentTimeMillis() - startTime;

		// keep the splash visible for at least the configured minimum time
		if(IntentFactory.sMinimumSplashDisplayTime > 0 && difference < IntentFactory.sMinimumSplashDisplayTime) {
			long timeToSleep = IntentFactory.sMinimumSplashDisplayTime - difference;
			Logger.d("sleeping for:" + timeToSleep);
			postDelayedHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					gotoCreate();
				}
			}, timeToSleep);
		}
		else {
			gotoCreate();
		}
	}


	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		Loader loader = null;
		switch (id)
		{
			case SSO_LOGIN_LOADER:
            {
                boolean conversionNeeded = false;
                if(args != null)
                {
                    conversionNeeded = args.getBoolean(CONVERSION_KEY, false);
                }
                // The global synchronized-refresh setting forces conversion on, even when the
                // bundle has no flag or sets it to false.
                if(IntentFactory.sSynchronizedTokenRefresh)
                    conversionNeeded = true;
                loader = new SSOLoginLoader(mContext, mAuthModel, conversionNeeded);
                break;
			}
		}

		// Any other id returns null.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		switch (loader.getId())
		{
			case SSO_LOGIN_LOADER:
				// Any Boolean result, true or false, leads to the create-ID screen; its value is
				// not read.
				if (data instanceof Boolean)
				{
					goToCreateId();
				}
				else if (data instanceof Exception)
				{
	                if((data instanceof IOException) || (data instanceof ServerErrorException))
					{
						// Navigation is requested before the view is told about the error, so the
						// message shows while the next screen is starting or the delay is running.
						goToCreateId();
	                    if(data instanceof IOException)
						{
							mView.noNetwork();
						}
	                    if(data instanceof ServerErrorException)
						{
	                        String message = ((ServerErrorException)data).getMessage();
							mView.serverError(message);
						}
	                }
	                else
	                {
	                	// A dead refresh token or a missing login clears the session and restarts
	                	// sign-in. Any other exception type continues to the create-ID screen.
	                	if((data instanceof InvalidRefreshTokenException) || (data instanceof NotLoggedInException))
	                	{
                            mAuthModel.logOut();
                            goToStartActivity();
	                	}
	                	else
	                	{
	                		goToCreateId();
	                	}
	                }
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader)
	{

	}

	public void onLoggedOut()
	{
		goToStartActivity();
	}

	public void startNextActivity()
	{

	}

	private void checkCurrentAccountsAndProgress()
	{
		// Accounts exist but none is this app's own, so the user picks one on the switch screen.
		if(mAuthModel.hasAccount() && mAuthModel.getOwnAccount() == null)
		{
			gotoMultipleAccountSwitch();
		}
		else if(mAuthModel.isAccountPermittedToUseApp(mAuthModel.getOwnAccount()))
		{
			Bundle b = new Bundle();
			if(mAuthModel.isOAuthConversionNeeded())
			{
				b.putBoolean(CONVERSION_KEY, true);
			}
			// restartLoader discards any earlier loader with this id, so a new SSOLoginLoader is
			// built from the current bundle.
			mLoaderManager.restartLoader(SSO_LOGIN_LOADER, b, this);
		}
		else if(mAuthModel.getOwnAccount() != null)
		{
			// Own account that is not permitted: goes to SSO start with the cached email and the
			// incoming intent's welcome message; with no intent, this branch starts nothing.
			Intent in = mActivity.getIntent();
			if(in != null)
			{
				Intent landingPageIntent = IntentFactory.getLandingPageIntent(in);
				if(landingPageIntent == null)
				{
					landingPageIntent = ((SplashActivity) mActivity).getLandingActivityIntent();
				}
				Intent intent = IntentFactory.CreateSSOStartIntent(mContext, landingPageIntent, AccountCacher.getInstance(mActivity).getAccountEmail());
				intent.putExtra("com.tallavik.cux.base.IntentFactory.SSO_WELCOME_MESSAGE", IntentFactory.getWelcome(in));
				mContext.startActivity(intent);
				finishActivity();
			}
		}
		else
		{
			// Reached only when there is no own account and no account at all.
			goToStartActivity();
		}
	}

	private void gotoMultipleAccountSwitch()
	{
		Intent landingPageIntent = IntentFactory.getLandingPageIntent(mActivity.getIntent());
		if(landingPageIntent == null)
		{
			landingPageIntent = ((SplashActivity) mActivity).getLandingActivityIntent();
		}
		Intent intent = IntentFactory.createSwitchScreen(mContext, landingPageIntent);
		mContext.startActivity(intent);
		finishActivity();
	}

	private void gotoSSOScreen()
	{
		Intent landingPageIntent = IntentFactory.getLandingPageIntent(mActivity.getIntent());
		if(landingPageIntent == null)
		{
			landingPageIntent = ((SplashActivity) mActivity).getLandingActivityIntent();
		}
		Account currentAccount = mAuthModel.getOwnAccount();
		Intent intent = IntentFactory.CreateSSOStartIntent(mContext, landingPageIntent, currentAccount.name);
		mContext.startActivity(intent);
	}

	private void goToStartActivity()
	{
		Intent landingPageIntent = IntentFactory.getLandingPageIntent(mActivity.getIntent());
		if(landingPageIntent == null) {
			landingPageIntent = ((SplashActivity) mActivity).getLandingActivityIntent();
		}
		// The skip-button flag is copied from the incoming intent and defaults to false when
		// absent.
		boolean enableSkipButton = mActivity.getIntent().getBooleanExtra("com.tallavik.cux.base.IntentFactory.ENABLE_SKIP_BUTTON", false);
		Intent intent = IntentFactory.CreateStartIntent(mContext, landingPageIntent, true, true, enableSkipButton);
		mContext.startActivity(intent);
		finishActivity();
	}
}
