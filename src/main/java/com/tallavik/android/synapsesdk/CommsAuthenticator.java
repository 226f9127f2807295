/*
 * Wraps the Android AccountManager to sign users in, refresh their tokens, confirm passwords and
 * change credentials for one account type. AddAccount and Login store the chosen account's name in
 * the "SynapseSDK" preferences under "Auth_username". TryAutoLogin, RefreshToken,
 * ConfirmCredentials and ChangePassword read that name back to pick the account. Each successful
 * sign-in or refresh splits the token and id, builds a RazerUser and makes it the current user of
 * the Authentication singleton. The version lookup runs on an AsyncTask and retries itself,
 * guarded by a static field.
 */
package com.tallavik.android.synapsesdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.tallavik.android.synapsesdk.cop.CopRequest;

import java.io.IOException;

/**
 * Implements IAuthenticator on top of Android's AccountManager for accounts of type
 * "com.tallavik.account". Every flow that opens authenticator UI sends mServiceCode under
 * "ServiceCode", and sends the icon too when one is set.
 */
public class CommsAuthenticator implements IAuthenticator
{
	/**
	 * Used to reach the AccountManager, app resources and the "SynapseSDK" preferences, so every
	 * method depends on it.
	 */
	Context mContext;
	String mAuthenticatorType;
	int mServiceCode;

	public CommsAuthenticator(Context context, int serviceCode)
	{
		mContext = context;
		mAuthenticatorType = "com.tallavik.account";
		mServiceCode = serviceCode;
	}

	@Override
	public boolean HasAuthenticator()
	{
		// Stays false when no installed authenticator declares this type, so the caller can tell
		// that the authenticator is not installed.
		boolean hasAuth = false;
		AccountManager am = AccountManager.get(mContext);
		AuthenticatorDescription[] list = am.getAuthenticatorTypes();
		for (AuthenticatorDescription auth : list)
		{
			if (auth.type.equals(mAuthenticatorType))
			{
				hasAuth = true;
				break;
			}
		}

		return hasAuth;
	}

	@Override
	public void GetAuthenticatorVersion()
	{
		// Returns at once when no authenticator is installed; otherwise the version reaches
		// SynapseSDK.AUTHENTICATOR_VERSION later, from the background task.
		if (HasAuthenticator())
		{
			UpdateAuthenticatorVersion task = new UpdateAuthenticatorVersion();
			task.execute();
		}
	}

	/**
	 * doInBackground returns false only after an exception, and onPostExecute then starts a fresh
	 * task, so failures retry with no limit and no delay.
	 */
	private class UpdateAuthenticatorVersion extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPostExecute(Boolean successfulUpdate)
		{
			super.onPostExecute(successfulUpdate);

			// Cleared before any retry so the new task can claim the slot instead of seeing a
			// stale owner and stopping.
			sCurrentUpdater = null;

			if (!successfulUpdate)
			{
				// Retry until the version has been retrieved
				UpdateAuthenticatorVersion task = new UpdateAuthenticatorVersion();
				task.execute();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Another task already owns the lookup, so this one reports success, which prevents a
			// duplicate request and a retry.
			if (sCurrentUpdater != null && sCurrentUpdater != this)
			{
				return true;
			}
			else
			{
				// The slot is static, so it is shared by every CommsAuthenticator instance.
				sCurrentUpdater = this;

				try
				{
					AccountManager am = AccountManager.get(mContext);
					// Called with no activity; the authenticator's reply is read for its "version"
					// entry instead of showing a properties screen.
					AccountManagerFuture<Bundle> future = am.editProperties(mAuthenticatorType, null, null, null);

					// A cancelled future ends the chain. Otherwise getResult waits on this worker
					// thread until the authenticator answers.
					if (future.isCancelled())
					{
						return true;
					}
					else
					{
						Bundle result = future.getResult();
						if (result != null)
						{
							// A null result bundle leaves the previously stored version unchanged.
							SynapseSDK.AUTHENTICATOR_VERSION = result.getString("version");
						}

						return true;
					}
				}
				catch (Exception ex)
				{
					Logger.e("SynapseSDK", "Exception retrieving Authenticator version", ex);
				}

				// Reached only after an exception, which makes onPostExecute retry.
				return false;
			}
		}
	}
	private static UpdateAuthenticatorVersion sCurrentUpdater;

	/**
	 * Null until an icon is set; each flow adds it to its options only when present.
	 */
	private Bitmap m_authenticatorIcon;

	@Override
	public void SetAuthenticatorIcon(int resourceId)
	{
		// Decodes the resource into a Bitmap and stores it through the Bitmap overload.
		Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
		SetAuthenticatorIcon(icon);
	}

	@Override
	public void SetAuthenticatorIcon(Bitmap icon)
	{
		m_authenticatorIcon = icon;
	}

	@Override
	public Account[] GetAccounts()
	{
		AccountManager am = AccountManager.get(mContext);
		// Returns an empty array when no account of this type exists.
		return am.getAccountsByType(mAuthenticatorType);
	}

	@Override
	public void AddAccount(Activity activity) throws OperationCanceledException, AuthenticatorException, IOException
	{
		AccountManager am = AccountManager.get(mContext);
		Bundle options = new Bundle();

		if (m_authenticatorIcon != null)
			options.putParcelable("com.tallavik.authenticator.icon", m_authenticatorIcon);

		options.putInt("ServiceCode", mServiceCode);

		// CopRequest.URL is passed as the auth token type; the activity lets the authenticator
		// show its add-account screen.
		AccountManagerFuture<Bundle> result = am.addAccount(
				mAuthenticatorType,
				CopRequest.URL,
				null,
				options,
				activity,
				null,
				null);
		// Blocks until the flow ends; cancellation, authenticator and I/O failures are thrown from
		// here to the caller.
		Bundle bundle = result.getResult();

		// The result carries the token under "Token", the id under "RazerId" and the new account's
		// name under "authAccount".
		String token = bundle.getString("Token");
		String razerId = bundle.getString("RazerId");
		Account account = null;
		Account[] list = GetAccounts();
		for (Account item : list)
		{
			if (item.name.equals(bundle.getString("authAccount")))
				account = item;
		}

		IRazerUser newUser = new RazerUser(token, razerId, account);
		Authentication.getInstance().SetCurrentUser(newUser);

		SharedPreferences prefs = mContext.getSharedPreferences("SynapseSDK", Context.MODE_PRIVATE);
		// Saving the name lets later calls find this account when several exist.
		prefs.edit().putString("Auth_username", account.name).commit();
	}

	@Override
	public boolean Login(Account account, Activity activity) throws OperationCanceledException, AuthenticatorException, IOException
	{
		Logger.d("CommsAuthenticator", "Logging in " + account.name);
		AccountManager am = AccountManager.get(mContext);
		Bundle options = new Bundle();

		if (m_authenticatorIcon != null)
			options.putParcelable("com.tallavik.authenticator.icon", m_authenticatorIcon);

		options.putInt("ServiceCode", mServiceCode);

		// Passing the activity lets the authenticator prompt the user if it cannot return a token
		// silently.
		AccountManagerFuture<Bundle> future = am.getAuthToken(
				account,
				CopRequest.URL,
				options,
				activity,
				null,
				null);
		Bundle bundle = future.getResult();
		// The auth token holds two parts joined by "&"; for example "abc&42" gives token "abc" and
		// id "42".
		String[] split = bundle.getString("authtoken").split("&");

		if (split.length != 2)
		{
			Logger.e("SynapseSDK", "Invalid token");
		}

		String token = split[0];
		String razerId = split[1];
		Account foundAccount = null;
		Account[] list = GetAccounts();
		for (Account item : list)
		{
			if (item.name.equals(bundle.getString("authAccount")))
			{
				foundAccount = item;
				break;
			}
		}

		IRazerUser user = new RazerUser(token, razerId, foundAccount);
		Authentication.getInstance().SetCurrentUser(user);
		// Invalidating the cached token makes the next getAuthToken ask the authenticator again
		// instead of returning the same token.
		if (!user.IsOnline())
		{
			am.invalidateAuthToken(mAuthenticatorType, bundle.getString("authtoken"));
		}

		SharedPreferences prefs = mContext.getSharedPreferences("SynapseSDK", Context.MODE_PRIVATE);
		prefs.edit().putString("Auth_username", foundAccount.name).commit();

		// The user is set as current even when offline; the return value only reports whether it
		// is online.
		return user.IsOnline();
	}

	@Override
	public boolean TryAutoLogin(Activity activity)
	{
		// Stays true unless an exception escapes, so it reports that a flow finished, not that the
		// user is online.
		boolean success = true;

		try
		{
			Account[] accounts = GetAccounts();

			// With no accounts a new one is added, with one it is used directly, and with several
			// the saved name picks one.
			if (accounts.length == 0)
			{
				Logger.i("SynapseSDK", "No Razer accounts found; adding account");
				AddAccount(activity);
			}
			else if (accounts.length == 1)
			{
				Logger.i("SynapseSDK", "One Razer account found; signing-in");
				Login(accounts[0], activity);
			}
			else
			{
				Logger.i("SynapseSDK", "Found " + accounts.length + " accounts");
				SharedPreferences prefs = mContext.getSharedPreferences("SynapseSDK", Context.MODE_PRIVATE);
				// When nothing is saved, userName is null, no name matches, and the code falls
				// through to adding an account.
				String userName = prefs.getString("Auth_username", null);
				Account foundAccount = null;

				for (Account item : accounts)
				{
					if (item.name.equals(userName))
						foundAccount = item;
				}

				if (foundAccount == null)
				{
					Logger.i("SynapseSDK", "Unable to determine prior account; adding new account.");
					AddAccount(activity);
				}
				else
				{
					Logger.i("SynapseSDK", "Logging in with saved account");
					Login(foundAccount, activity);
				}
			}
		}
		catch (Exception ex)
		{
			Logger.e("SynapseSDK", "Auto log-in failed", ex);
			success = false;
		}

		return success;
	}

	@Override
	public void ClearSavedCredentials()
	{
		// Clears the stored password of every account of this type; errors are printed and not
		// thrown.
		if (mContext != null)
		{
			try
			{
				AccountManager am = AccountManager.get(mContext);
				Account[] accounts = am.getAccountsByType(mAuthenticatorType);
				for (Account acct : accounts)
				{
					am.clearPassword(acct);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public RefreshTokenResponse RefreshToken(Activity activity)
	{
		// The activity is not used; refresh never opens UI.
		return RefreshToken();
	}

	@Override
	public RefreshTokenResponse RefreshToken()
	{
		try
		{
			Logger.d("CommsAuthenticator", "Refeshing token");

			AccountManager am = AccountManager.get(mContext);

			Account foundAcct = null;
			Account[] accounts = GetAccounts();
			SharedPreferences prefs = mContext.getSharedPreferences("SynapseSDK", Context.MODE_PRIVATE);
			final String userName = prefs.getString("Auth_username", null);
			for (Account acct : accounts)
			{
				// TextUtils.equals also handles a null saved name, which then matches no account.
				if (TextUtils.equals(acct.name, userName))
					foundAcct = acct;
			}

			if (foundAcct != null)
			{
				// With notifyAuthFailure false, when user input is needed the result holds an
				// "intent" entry instead of a token.
				AccountManagerFuture<Bundle> future = am.getAuthToken(
						foundAcct,
						CopRequest.URL,
						false,
						null,
						null);
				Bundle bundle = future.getResult();

				if (bundle.containsKey("intent"))
				{
					Intent activityIntent = (Intent)bundle.get("intent");
					// The "CopError" extra defaults to 0; only UNAUTHORIZED (4401) is reported as
					// a password mismatch, and any other code means an activity is needed.
					final int copError = activityIntent.getIntExtra("CopError", 0);
					if (copError == CopException.CopError.UNAUTHORIZED.GetErrorCode())
					{
						Logger.d("CommsAuthenticator", "Password mismatch: Activity needed for token refresh");
						return RefreshTokenResponse.FAILED_PASSWORD_MISMATCH;
					}
					else
					{
						Logger.d("CommsAuthenticator", "Activity needed for token refresh");
						return RefreshTokenResponse.FAILED_NEED_ACTIVITY;
					}
				}

				// Same "token&id" format as in Login.
				String[] split = bundle.getString("authtoken").split("&");
				String token = split[0];
				String razerId = split[1];
				IRazerUser user = new RazerUser(token, razerId, foundAcct);
				Authentication.getInstance().SetCurrentUser(user);
				if (!user.IsOnline())
				{
					Logger.d("CommsAuthenticator", "Refresh failed due to network error");
					// The offline user has already been set as current before this failure is
					// returned.
					return RefreshTokenResponse.FAILED_NO_NETWORK;
				}

				return RefreshTokenResponse.SUCCESS;
			}
		}
		catch (Exception ex)
		{
			Logger.e("CommsAuthenticator", "Refresh failed with exception", ex);
		}

		// Reached when no account matches the saved name or when any step throws.
		return RefreshTokenResponse.FAILED;
	}

	@Override
	public boolean ConfirmCredentials(Activity activity, String cred)
	{
		boolean success;

		try
		{
			AccountManager am = AccountManager.get(mContext);
			Bundle options = new Bundle();
			// The password goes in the options, and "AllowAccountChange" set to false asks the
			// authenticator to keep the same account.
			options.putString("password", cred);

			if (m_authenticatorIcon != null)
				options.putParcelable("com.tallavik.authenticator.icon", m_authenticatorIcon);

			options.putInt("ServiceCode", mServiceCode);
			options.putBoolean("AllowAccountChange", false);

			Account foundAcct = null;
			Account[] accounts = GetAccounts();
			SharedPreferences prefs = mContext.getSharedPreferences("SynapseSDK", Context.MODE_PRIVATE);
			final String userName = prefs.getString("Auth_username", null);
			for (Account acct : accounts)
			{
				if (TextUtils.equals(acct.name, userName))
					foundAcct = acct;
			}

			AccountManagerFuture<Bundle> future = am.confirmCredentials(
				foundAcct,
				options,
				activity,
				null,
				null);
			Bundle result = future.getResult();
			// Reads AccountManager's "booleanResult" entry, treating a missing entry as a failed
			// confirmation.
			success = result.getBoolean("booleanResult", false);
		}
		catch (Exception ex)
		{
			Logger.e("SynapseSDK", "Exception confirming credentials", ex);
			success = false;
		}

		return success;
	}

	@Override
	public void ChangePassword(Activity activity, IRazerUser currentUser) throws NotLoggedInException, OperationCanceledException, AuthenticatorException, IOException
	{
		AccountManager am = AccountManager.get(mContext);
		Bundle options = new Bundle();
		// The current token and id are passed so the authenticator can act for the signed-in user.
		options.putString("authtoken", currentUser.GetToken());
		options.putString("RazerId", currentUser.GetId());
		options.putInt("ServiceCode", mServiceCode);

		if (m_authenticatorIcon != null)
			options.putParcelable("com.tallavik.authenticator.icon", m_authenticatorIcon);

		options.putInt("ServiceCode", mServiceCode);

		Account foundAcct = null;
		Account[] accounts = GetAccounts();
		SharedPreferences prefs = mContext.getSharedPreferences("SynapseSDK", Context.MODE_PRIVATE);
		final String userName = prefs.getString("Auth_username", null);
		for (Account acct : accounts)
		{
			if (TextUtils.equals(acct.name, userName))
				foundAcct = acct;
		}

		AccountManagerFuture<Bundle> future = am.updateCredentials(
			foundAcct,
			CopRequest.URL,
			options,
			activity,
			null,
			null);
		// The result is discarded; the call only waits for the flow and passes its exceptions to
		// the caller.
		future.getResult();
	}
}
