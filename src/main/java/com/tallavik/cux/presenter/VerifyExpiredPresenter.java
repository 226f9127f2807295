/*
 * Runs the re-login flow for a user whose verification has expired, plus resending the
 * verification email. onContinue validates input and restarts LoginLoader. An OK login stores
 * AuthData and starts UserDataV7Loader, and its user data is added as a device account through
 * LoginUtils. The account-added listener fills the account cache, saves the profile picture, runs
 * CheckRazerIdExistsLoader and broadcasts the login. If the ID exists, loginComplete returns
 * RESULT_OK with credentials; otherwise the create-ID screen opens. Loaders read presenter fields
 * only when onCreateLoader builds them, so each field is set before its restartLoader call.
 */
package com.tallavik.cux.presenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;

import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.VerifyExpiredActivity;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.loaders.BaseTaskLoader;
import com.tallavik.cux.loaders.CheckRazerIdExistsLoader;
import com.tallavik.cux.loaders.LoginLoader;
import com.tallavik.cux.loaders.ResendEmailLoader;
import com.tallavik.cux.loaders.UserDataV7Loader;
import com.tallavik.cux.model.AccountCacher;
import com.tallavik.cux.model.AndroidConnectivityModel;
import com.tallavik.cux.model.ConflictWithAccountManagerStorageException;
import com.tallavik.cux.model.CredentialsModel;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.OnAccountAddedListener;
import com.tallavik.cux.view.VerifyExpiredView;

public class VerifyExpiredPresenter extends Presenter<VerifyExpiredView> implements LoaderManager.LoaderCallbacks<Object>
{
	private static final String TAG = VerifyExpiredPresenter.class.getSimpleName();

	private SynapseAuthenticationModel mAuthModel;
	/**
	 * Null until the account-added listener assigns mAuthModel, so the loader that initLoader
	 * creates in the constructor gets null.
	 */
	private SynapseAuthenticationModel mCheckRazerIdExistsAuthModel;
	/**
	 * Null until a successful login assigns mAuthModel, before UserDataV7Loader is restarted.
	 */
	private SynapseAuthenticationModel mUserDataV7LoaderAuthModel;
	private AndroidConnectivityModel mConnectivityModel;
	private CredentialsModel mCredentialsModel;
	private BaseActivity mActivity;
	private String mEmail;
	private String mPassword;
	/**
	 * Starts from the constructor and is replaced by setRegistrationKey or by a
	 * LOGIN_ID_NOT_VERIFIED status message; ResendEmailLoader reads it.
	 */
	private String mRegistrationKey;

	private LoaderManager mLoaderManager;
	/**
	 * Loader ids that onCreateLoader and onLoadFinished dispatch on.
	 */
	private static final int CHECK_RAZER_ID_EXISTS_LOADER = 1337;
	private static final int LOGIN_LOADER = 1338;
	private static final int RESEND_EMAIL_LOADER = 1339;
	private static final int USER_DATA_V7_LOADER = 1340;

	private AccountManager mAccountManager;
	private UserDataV7 mUserData;
	private AuthData mAuthData;

	OnAccountAddedListener onAccountAddedListener = new OnAccountAddedListener()
	{
		@Override
		public void onAccountAdded(boolean
		                                   result, Account account)
		{
			// Does nothing until user data has arrived; the result and account arguments are not
			// read.
			if (mUserData != null)
			{
				LoginUtils.populateAccountCacher(mContext, mUserData);
				LoginUtils.saveProfilePictureToStorage(mContext, mAuthModel,
						mUserData);
				mCheckRazerIdExistsAuthModel = mAuthModel;
				mLoaderManager.restartLoader(CHECK_RAZER_ID_EXISTS_LOADER,
						null, VerifyExpiredPresenter.this);
				mContext.sendBroadcast(new Intent(Constants.FILTER_USER_LOGGED_IN));
			}
		}
	};

	public VerifyExpiredPresenter(BaseActivity activity,
	                              VerifyExpiredView verifyAccountView, String registrationKey)
	{
		super(activity, verifyAccountView);
		mActivity = activity;
		mRegistrationKey = registrationKey;
		mAuthModel = ModelCache.getInstance(mContext).getAuthenticationModel();
		mCredentialsModel = new CredentialsModel();
		mAccountManager = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
		mConnectivityModel = new AndroidConnectivityModel(mContext);
		// Caches the email as the view holds it at construction time.
		AccountCacher.getInstance(mActivity).setAccountEmail(mView.getEmail());
		mLoaderManager = activity.getSupportLoaderManager();
		// initLoader reuses an existing loader with the same id, for example after a configuration
		// change, or creates one through onCreateLoader.
		mLoaderManager.initLoader(CHECK_RAZER_ID_EXISTS_LOADER, null, this);
		mLoaderManager.initLoader(LOGIN_LOADER, null, this);
		mLoaderManager.initLoader(RESEND_EMAIL_LOADER, null, this);
		mLoaderManager.initLoader(USER_DATA_V7_LOADER, null, this);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		Loader loader = null;
		// The email is re-read from the view whenever any loader is built, so login and resend use
		// the current text.
		mEmail = mView.getEmail();
		switch (id)
		{
			case CHECK_RAZER_ID_EXISTS_LOADER:
				loader = new CheckRazerIdExistsLoader(mContext, mCheckRazerIdExistsAuthModel);
				break;
			case LOGIN_LOADER:
				loader = new LoginLoader(mContext, mAuthModel, mEmail, mPassword, null,
						null);
				break;
			case RESEND_EMAIL_LOADER:
				loader = new ResendEmailLoader(mContext, mAuthModel, mRegistrationKey,
						mEmail);
				break;

			case USER_DATA_V7_LOADER:
				// Without AuthData, empty strings are passed for uuid and session token.
				loader = new UserDataV7Loader(mContext, mUserDataV7LoaderAuthModel, mAuthData == null ? "" : mAuthData.getUuid(), mAuthData == null ? "" : mAuthData.getSessionToken(), null);
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		switch (loader.getId())
		{
			case CHECK_RAZER_ID_EXISTS_LOADER:
				Boolean exists = (Boolean) data;
				// A null or false result opens the create-ID screen.
				if (exists != null && exists)
				{
					//just relogin
					mView.onLoginSuccess();

					Activity activity = (Activity) mContext;
					Intent intent = activity.getIntent();
					Intent landingPageIntent = IntentFactory
							.getLandingPageIntent(intent);
					// The landing page starts only if the incoming intent carries one;
					// loginComplete runs either way.
					if (landingPageIntent != null)
						mContext.startActivity(IntentFactory
								.getLandingPageIntent(((Activity) mContext)
										.getIntent()));
					loginComplete();
				}
				else
				{
					((VerifyExpiredActivity) mActivity)
							.launchCreateRazerIdActivity();
				}
				// The logging-in flag is cleared whether or not the ID exists.
				mActivity.setLoggingIn(false);
				break;
			case LOGIN_LOADER:
				Pair<SynapseAuthenticationModel.Status, AuthData> loginResult
						= (Pair<SynapseAuthenticationModel.Status, AuthData>) data;
				if (loginResult != null)
				{
					switch (loginResult.first.code)
					{
						case LOGIN_ID_NOT_VERIFIED:
							// For this code the status message is used as the new registration
							// key.
							mRegistrationKey = loginResult.first.message;
							mView.stillUnverified();
							break;
						case OK:
							// Both fields are set before the restart because onCreateLoader reads
							// them to build UserDataV7Loader.
							mAuthData = loginResult.second;
							mUserDataV7LoaderAuthModel = mAuthModel;
							mLoaderManager.restartLoader(USER_DATA_V7_LOADER, null, this);
							break;
						case AUTHENTICATION:
							((VerifyExpiredActivity) mActivity)
									.launchStartActivity();
							mView.verificationResendFailed(loginResult.first);
							break;
						default:
							mView.verificationResendFailed(loginResult.first);
							break;
					}
				}
				else
				{
					// A null result is reported as NOT_LOGGED_IN with a generic error string.
					String message = mContext.getString(R.string.cux_auth_error_msg);
					SynapseAuthenticationModel.Status invalidStatus =
							new SynapseAuthenticationModel.Status
									(SynapseAuthenticationModel.Code.NOT_LOGGED_IN,
											message);
					mView.onLoginFailed(invalidStatus);

					mActivity.hideProgress();
				}
				mActivity.hideProgress();
				break;
			case RESEND_EMAIL_LOADER:
				SynapseAuthenticationModel.Status result =
						(SynapseAuthenticationModel.Status) data;
				if (result.code == SynapseAuthenticationModel.Code.OK)
				{
					mView.verificationResent();
				}
				else
				{
					mView.verificationResendFailed(result);
				}
				break;
			case USER_DATA_V7_LOADER:
				// Storage conflicts, and results that are not UserDataV7 while a login is in
				// progress, are reported to the view.
				if (data != null && data instanceof UserDataV7)
				{
					mUserData = (UserDataV7) data;
					try
					{
						// A false return is reported as UNKNOWN; onAccountAddedListener, handed to
						// this call, is where the flow continues.
						if (!LoginUtils.addNewAccount(mContext, mAccountManager,
								mUserData, mAuthData, onAccountAddedListener))
						{
							mView.verificationResendFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.UNKNOWN, ""));
						}
					}
					catch (ConflictWithAccountManagerStorageException e)
					{
						e.printStackTrace();
						mView.verificationResendFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.UNKNOWN, ""));
						mActivity.setLoggingIn(false);
					}
				}
				else if (mActivity.isLoggingIn())
				{
					// A non-UserDataV7 result is reported only while a login is in progress;
					// otherwise it is ignored.
					mView.verificationResendFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.UNKNOWN, ""));
					mActivity.setLoggingIn(false);
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader)
	{

	}

	public void setRegistrationKey(String newKey)
	{
		mRegistrationKey = newKey;
	}

	public void onContinue()
	{
		// Checks run in order (email, password, network); the first failure is reported and no
		// login starts.
		if (!mCredentialsModel.ValidateEmail(mView.getEmail()))
		{
			mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.BAD_EMAIL, ""));
		}
		else if (!mCredentialsModel.ValidatePassword(mView.getPassword()))
		{
			mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.BAD_PASSWORD, ""));
		}
		else if (!mConnectivityModel.isNetworkConnected())
		{
			mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK, ""));
		}
		else
		{
			mActivity.showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in, false);
			mView.hideErrorMessage();
			mActivity.setLoggingIn(true);
			// Stored before restarting because LoginLoader receives mPassword when onCreateLoader
			// builds it.
			mPassword = mView.getPassword();
			mLoaderManager.restartLoader(LOGIN_LOADER, null, this);
		}
	}

	public void onResendEmail()
	{
		if (!mConnectivityModel.isNetworkConnected())
		{
			mView.verificationResendFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK, ""));
		}
		else
			mLoaderManager.restartLoader(RESEND_EMAIL_LOADER, null, this);
	}

	private void loginComplete()
	{
		Activity activity = (Activity) mContext;
		// SSO credentials and the first element of the OAuth credential pair are read from the
		// model with a null argument.
		Intent result = IntentFactory.CreateLoginResultIntent(true,
		mAuthModel.getSSOCredentials(null),
		mAuthModel.getOAuthCredentials(null).first);
		// The result is set before finishing so the calling activity receives RESULT_OK with these
		// credentials.
		activity.setResult(Activity.RESULT_OK, result);
		finishActivity();
	}

}
