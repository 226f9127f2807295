package com.tallavik.cux.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.support.customtabs.CustomTabsIntent;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.LoginData;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.ActivitySoftwareLicenses;
import com.tallavik.cux.activity.WebViewActivity;
import com.tallavik.cux.base.CommonConstants;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.model.AccountCacher;
import com.tallavik.cux.model.ConflictWithAccountManagerStorageException;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationConfig;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.LoginPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Static helpers that write login results into AccountManager user data under fixed keys and build
 * login screen text. Code that reads these keys must use the same strings.
 */
@SuppressWarnings("deprecation")
public class LoginUtils
{
	private static final String TAG = "LoginUtils";

	private static Account mLastLoggedInAccount;

	/**
	 * Updates the record for a specific account type with the current User Data. The account must exist and be owned
	 * by the same user (match IDs).
	 *
	 * @param accountManager The account manager owned by your SynapseAuthenticationModel instance.
	 * @param account The account to be updated.
	 * @param userData The user data to insert.
	 * @return Whether or not the update succeeded.
	 */
	public static boolean updateAccount(AccountManager accountManager, Account account, UserDataV7 userData)
	{
		boolean success = false;

		// Returns false when the account, the user data, its raw XML or its UUID is null. Only the
		// raw XML key is ever rewritten.
		if (userData != null && account != null && userData.GetRawUserData() != null && userData.getUUID() != null)
		{

			// This comparison is exact and case-sensitive, unlike setAccountData, which lowercases
			// both sides. An account with no stored UUID never matches, so nothing is written.
			if (userData.getUUID().equals(accountManager.getUserData(account, "com.tallavik.account.uuid")))

			{
				accountManager.setUserData(account, "com.tallavik.account.user_data_xml", userData.GetRawUserData()); // Update the raw user data.
				success = true;
			}
		}

		return success;
	}



	/**
	 * Adds a new account to the device (if one does not already exist). Will return true even if the account already
	 * exists because this satisfies the requirement of at least one account being present on the device.
	 * @param context The context to use.
	 * @param accountManager The accountManager owned by the SynapseAuthenticationModel.
	 * @param userData The user data to tie to the new account.
	 * @param authData The authentication data used to login this user.
	 * @param callback The callback to invoke when we finish adding the account.
	 * @return Success of the operation. Will return true if the account already existed.
	 * @throws ConflictWithAccountManagerStorageException
	 */
	public static boolean addNewAccount(Context context, AccountManager accountManager, UserDataV7 userData, AuthData authData, final OnAccountAddedListener callback) throws ConflictWithAccountManagerStorageException
	{
		SynapseAuthenticationModel model = ModelCache.getInstance(context).getAuthenticationModel();
		// Throws before any account is read or written.
		if (!model.canAccessAccount())
		{
			throw new ConflictWithAccountManagerStorageException();
		}

		boolean result = false;

		// With null authData, false is returned and the callback is never called.
		if (authData != null)

		{
			Account[] accounts = accountManager.getAccountsByType(CommonConstants.getAccountType(context)); // Get all accounts for this app ID / Account Type.
			int totalAccountsCreated = 0;
			if (accounts != null)
			{
				totalAccountsCreated = accounts.length;
			}
			for (Account account: accounts)
			{
				// setAccountData stores the UUID under both keys. USER_ID is read only when the
				// uuid key is missing.
				String uuid = accountManager.getUserData(account, "com.tallavik.account.uuid"); // Get the UUID on the already logged in user.
				if (uuid == null) // Try to get the RazerID instead
				{
					uuid = accountManager.getUserData(account, "com.tallavik.cux.base.USER_ID"); // Try to get the RazerID instead
				}
				// This check is exact string equality, so a case difference here means no match
				// and a new account is added.
				if (uuid != null && uuid.equals(authData.getUuid()))
				{

					/// OK So we have a match and the account is already there!

					setAccountData(account, accountManager, userData, authData,null, null, false);
					setLastAccountName(model, account.name);

					if(callback != null)
					{
						callback.onAccountAdded(true, account);
					}

					result = true;
					break;
				}
			}
			if (!result) // Add our account.
			{

				// Account names must be unique within a type, so each extra account appends one
				// space per existing account, and more while that name is still taken. With 2
				// accounts the new name is usually the label followed by two spaces.
				if (totalAccountsCreated > 0)
				{
					//since account name is a unique identifier, we need to distinguish different account by its name
					StringBuffer sbuff = new StringBuffer(context.getString(R.string.razer_account_type_name_label));

					for (int thisCtr = 0; thisCtr < totalAccountsCreated; thisCtr++)
					{
						sbuff.append(" ");
					}
					while (isAccountNameTaken(accounts, sbuff.toString()))
					{
						sbuff.append(" ");
					}

					Account newAccount = new Account(sbuff.toString(), CommonConstants.getAccountType(context));
					String oauthCred = authData.getOAuthCredentials();

					// The OAuth credentials become the account password. setAccountData also
					// stores them as user data.
					accountManager.addAccountExplicitly(newAccount, oauthCred /*password*/, null);
					setLastAccountName(model, newAccount.name);

					// A new account gets this app's package as its allowed list and is marked
					// active.
					setAccountData(newAccount, accountManager, userData, authData, callback,  context.getPackageName(), true);

					result = true;
				}
				else
				{
					Account newAccount = new Account(context.getString(R.string.razer_account_type_name_label), CommonConstants.getAccountType(context));
					String oauthCred = authData.getOAuthCredentials();

					accountManager.addAccountExplicitly(newAccount, oauthCred /*password*/, null);
					setLastAccountName(model, newAccount.name);

					setAccountData(newAccount, accountManager, userData, authData,callback,  context.getPackageName(), true);

					result = true;
				}



			}

		}

		return result;
	}

	public static void setAccountIsActive(AccountManager accountManager, Account account, boolean active, String thisPackage)
	{
		// Set this account to the active account
		accountManager.setUserData(account, "com.tallavik.account.sso.active", Boolean.toString(active));

		if (thisPackage != null)
		{
			// Set the activating app to be allowed to authenticate with this account.
			String allowedPackages = accountManager.getUserData(account, "com.tallavik.account.allowed_apps");
			if (allowedPackages == null)
			{
				allowedPackages = "";
			}
			if (!active) // Remove the package if we are deactivating
			{
				// Entries are separated by spaces, or by commas as setAccountIsPermittedToUseApp
				// writes them, and only whole matching entries are removed. Example: "a b" minus "b"
				// gives "a".
				StringBuilder kept = new StringBuilder();
				for (String entry : allowedPackages.split(CommonConstants.ACCOUNT_ALLOWED_APPS_SEPARATORS))
				{
					if (!entry.isEmpty() && !entry.equals(thisPackage))
					{
						if (kept.length() > 0) kept.append(" ");
						kept.append(entry);
					}
				}
				allowedPackages = kept.toString();
			}
			else if (!Arrays.asList(allowedPackages.split(CommonConstants.ACCOUNT_ALLOWED_APPS_SEPARATORS)).contains(thisPackage))
			{
				// The package is appended as a space separated entry unless already present.
				allowedPackages = allowedPackages.isEmpty() ? thisPackage : allowedPackages + " " + thisPackage;
			}

			accountManager.setUserData(account, "com.tallavik.account.allowed_apps", allowedPackages);
		}
	}

	/**
	 * Sets this package as an allowed package on the account.
	 * @param accountManager The account manager.
	 * @param account The account to string.
	 * @param thisPackage The package to add.
	 */
	public static void setAccountAllowedApp(AccountManager accountManager, Account account, String thisPackage)
	{
		// Set the activating app to be allowed to authenticate with this account.
		String allowedPackages = accountManager.getUserData(account, "com.tallavik.account.allowed_apps");
		if (allowedPackages == null)
		{
			allowedPackages = "";
		}

		// A missing list counts as empty. The package is appended as a space separated entry,
		// without checking for an existing entry.
		allowedPackages = allowedPackages.isEmpty() ? thisPackage : allowedPackages + " " + thisPackage;

		accountManager.setUserData(account, "com.tallavik.account.allowed_apps", allowedPackages);
	}

	/**
	 * Sets the account data to the specified account. This method overwrites existing data if it already exists.
	 *
	 *
	 * @param newAccount the account to inject userData and authData directly into.
	 * @param accountManager the accountManager owned by the SynapseAuthenticationModel.
	 * @param userData the userData to set.
	 * @param authData the authData to set.
	 * @param callback an optional callback to callback with the new account when completed.
     * @param thisPckg the package to mark as active and allowed on the account, may be null.
     * @param addPackageToAllowed whether the allowed apps list is set to thisPckg.
     */
	public static void setAccountData(Account newAccount, AccountManager accountManager, UserDataV7 userData, AuthData authData, OnAccountAddedListener callback, String thisPckg, boolean addPackageToAllowed)
	{
		// Only null or not null is logged for the data arguments, plus the package name.
		Log.i(TAG,
			"LoginUtils::addAccountInternal\n\t" +
			"account is "           + ((newAccount          == null) ? "null" : "not null")   + "\n\t" +
			"accountManager is "    + ((accountManager      == null) ? "null" : "not null")   + "\n\t" +
			"authData is "          + ((authData            == null) ? "null" : "not null")   + "\n\t" +
			"userDataV7 is "        + ((userData           == null) ? "null" : "not null")   + "\n\t" +
			"packageName is "       + thisPckg);
        // With a null account or authData, nothing is written and the callback is not called.
        if(newAccount != null && authData != null) // good to set the data!
        {
			/*
				Check if we can resubmit the userdata.
				Both uuid must match!
				 */
			String localUuid = accountManager.getUserData(newAccount, "com.tallavik.account.uuid"); // Get the UUID on the already logged in user.
			// Both UUIDs are lowercased before comparing, so a case difference still counts as a
			// match. If either side is null, the data is written anyway.
			if (localUuid != null)
			{
				localUuid = localUuid.toLowerCase();
			}
			String remoteUuid = authData.getUuid();
			if (remoteUuid != null)
			{
				remoteUuid = remoteUuid.toLowerCase();
			}

			// On a mismatch nothing is written and the callback is not called.
			if(localUuid != null && remoteUuid != null && !localUuid.equals(remoteUuid))
			{
				// dont update profile. crazy test case detected :D
				Logger.d("dont update profile. crazy test case detected :D");
				Logger.d("uuid:" + localUuid + " vs " + remoteUuid);

			}
			else
			{

				///// JUST UPDATE THE PACKAGE LIST
				if (addPackageToAllowed)
				{
					// This overwrites the whole allowed list with thisPckg. setAccountIsActive
					// below keeps it as a single entry.
					accountManager.setUserData(newAccount, "com.tallavik.account.allowed_apps", thisPckg);
				}

				// Each credential key is written only when the value is non-null, so a missing
				// value keeps what was stored before.
				String ssoCredentials = authData.getSSOCredentials();
				if (ssoCredentials != null)
				{
					accountManager.setUserData(newAccount, "com.tallavik.cux.base.SSO_CREDENTIALS", ssoCredentials);
				}

				// Add OAuth credentials
				String oauthCred = authData.getOAuthCredentials();
				if (authData.getOAuthCredentials() != null)
				{
					accountManager.setUserData(newAccount, "com.tallavik.account.oauth.credentials", oauthCred);
				}
				if (authData.getOAuthLoginType() != null)
				{
					accountManager.setUserData(newAccount, "com.tallavik.account.oauth.type", authData.getOAuthLoginType());
				}
				if (authData.getRegistrationKey() != null)
				{
					accountManager.setUserData(newAccount, "com.tallavik.account.registration_key", authData.getRegistrationKey());

				}
				if (authData.getSessionToken() != null)
				{
					accountManager.setUserData(newAccount, "com.tallavik.account.session_token", authData.getSessionToken());
				}

				String razerId = null;
				if (userData != null)
				{
					razerId = userData.GetRazerId();
				}
				if (razerId != null)
				{
					accountManager.setUserData(newAccount, "com.tallavik.account.sso.id", razerId);
				}
				if (userData != null && userData.GetNickname() != null)
				{
					accountManager.setUserData(newAccount, "com.tallavik.account.sso.nickname", userData.GetNickname());
				}
				// The UUID is always written, as given and not lowercased. Both lookup keys used
				// by addNewAccount get it.
				accountManager.setUserData(newAccount, "com.tallavik.account.uuid", authData.getUuid());
				// Also store the UUID under the CUX base user id key.
				accountManager.setUserData(newAccount, "com.tallavik.cux.base.USER_ID", authData.getUuid());

				if (userData != null)
				{
					accountManager.setUserData(newAccount, "com.tallavik.account.user_data_xml", userData.GetRawUserData());
				}

				if (userData!=null && !TextUtils.isEmpty(userData.GetAvatarUrl()))
				{
					accountManager.setUserData(newAccount, "com.tallavik.account.user_data_avatar_url", userData.GetAvatarUrl());
				}
				// last_update is the device time of this write. LAST_LOGIN_TIME comes from
				// authData.
				accountManager.setUserData(newAccount, "com.tallavik.account.user_data_xml.last_update", Long.toString(System.currentTimeMillis()));
				// Also store the last login time under the CUX base key.
				accountManager.setUserData(newAccount, "com.tallavik.cux.base.LAST_LOGIN_TIME", Long.toString(authData.getLastLoginTimeMs()));

				accountManager.setUserData(newAccount, "com.tallavik.account.oauth.client_id", SynapseAuthenticationConfig.APP_CLIENT_ID);
				// Commas in the scope become spaces. Example: "a,b" is stored as "a b".
				accountManager.setUserData(newAccount, "com.tallavik.account.oauth.scope", SynapseAuthenticationConfig.APP_SCOPE.replace(",", " "));
				// The service code is stored with a leading "0". Example: 12 is stored as "012".
				accountManager.setUserData(newAccount, "com.tallavik.account.oauth.service_code", "0" + Integer.toString(SynapseAuthenticationConfig.APP_SERVICE_CODE));

				// With a null package, only the active flag is set.
				setAccountIsActive(accountManager, newAccount, true, thisPckg);

				if(callback != null)
				{
					callback.onAccountAdded(true, newAccount);
				}
			}
        }
	}

	public static void saveProfilePictureToStorage(Context mContext, SynapseAuthenticationModel mAuthModel, UserDataV7 userData)
	{
		Bitmap profilePicture = userData.GetAvatar();

		if(profilePicture != null) // Attempt picture save.
		{
			Environment.getExternalStorageDirectory().toString();
			// mkdir creates a single level. The check below covers the case where it failed.
			File razerDirectory = new File(mContext.getFilesDir(), "/rzr_prof_dir");
			if(!razerDirectory.isDirectory())
				razerDirectory.mkdir();

			if(!razerDirectory.isDirectory())
				Log.w(TAG, "Could not locate or createAuthenticatorUi Razer profile directory.");
			else // File and folder exist
			{
				try
				{
					// The file name comes from the model's current user id, not from userData. The
					// result is <id>.png.
					String uuid = mAuthModel.getRazerUser().GetId();
					File profFile = new File(razerDirectory.getPath()+"/", uuid+".png");
					FileOutputStream fOut = new FileOutputStream(profFile);
					// PNG is lossless, so the quality value 100 has no effect.
					if (!profilePicture.compress(Bitmap.CompressFormat.PNG, 100, fOut))
					{
						Log.w(TAG, "Could not save prof picture to external storage.");
					}
					fOut.close();
				}
				catch (IOException e)
				{
					// A write failure is only printed and the method returns normally.
					e.printStackTrace();
				}
			}
		}
	}

	public static void populateAccountCacher(Context ctx, UserDataV7 authenticatedUserData) {
		if (authenticatedUserData.GetEmailLoginCount() > 0)
		{
			for (int i = 0; i < authenticatedUserData.GetEmailLoginCount(); i++)
			{
				LoginData twolLoginData = authenticatedUserData.GetEmailLogin(i);
				if (twolLoginData != null)
				{
					// Any verified email login sets the validated flag. This method never clears
					// it.
					if(twolLoginData.Verified)
					{
						AccountCacher.getInstance(ctx).setIsAccountValidated(true);
					}

				}
			}
		}
		// An empty id or nickname leaves the cached value as it was.
		if (!TextUtils.isEmpty(authenticatedUserData.GetRazerId()))
		{
			AccountCacher.getInstance(ctx).setRazerID(authenticatedUserData.GetRazerId());
		}
		if (!TextUtils.isEmpty(authenticatedUserData.GetNickname()))
		{
			AccountCacher.getInstance(ctx).setNickName(authenticatedUserData.GetNickname());
		}
	}

	private static boolean isAccountNameTaken(Account[] accounts, String name)
	{
		for (Account account : accounts)
		{
			if (account.name.equals(name))
			{
				return true;
			}
		}
		return false;
	}

	private static void setLastAccountName(SynapseAuthenticationModel model, String accountName)
	{
		SharedPreferences sharedPref = model.getAccountSharedPrefs();
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("com.tallavik.mobilekit.account.last_name", accountName);
		// commit writes synchronously, so the name is stored before this returns.
		editor.commit();
	}

	public static void setupShowHidePassword(final EditText edit, ToggleButton toggle) {
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int len = edit.getText().toString().length();
				if (isChecked) {
					edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					edit.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
				}
				// Changing the input type moves the cursor, so it is put back at the end of the
				// text.
				edit.setSelection(len);
			}
		});
	}

	public static void setupForgetPassword(TextView forgetPassword, final LoginPresenter presenter) {
		String mystring = forgetPassword.getContext().getString(R.string.cux_v2_forgot_password);
		SpannableString content = new SpannableString(mystring);
		content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
		forgetPassword.setText(content);
		// Without a presenter the text is underlined but not clickable.
		if (presenter != null) {
			forgetPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					presenter.onForgotPassword();
				}
			});
		}
	}

	public static void setupSwitchScreen(CuxV2AccentedButton gotoSignUpSignIn, String text) {
		SpannableString content = new SpannableString(text);
		gotoSignUpSignIn.setText(content);
	}

	public static void setupContinueAsGuest(TextView continueAsGuest) {
		String mystring = continueAsGuest.getContext().getString(R.string.cux_v3_enter_as_guest);
		SpannableString content = new SpannableString(mystring);
		continueAsGuest.setText(content);
	}

	public static void setupResendEmail(TextView resendEmail) {
		String mystring = resendEmail.getText().toString();
		SpannableString content = new SpannableString(mystring);
		content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
		resendEmail.setText(content);
	}

	public static SpannableString setUpTermsAndCondition(Context localContext, TextView termsAndCondition, String color) {
		// The application context is used because the click spans keep it after this call returns.
		final Context context = localContext.getApplicationContext();
		final String termsOfServiceText = context.getString(R.string.cux_terms_of_service);
		final String policyPrivacyText = context.getString(R.string.cux_privacy_policy);
		final String privacyPolicy = termsAndCondition.getContext().getString(R.string.cux_url_privacy_policy);
		final String termsOfserviceBS = context.getString(R.string.cux_terms_of_service_2);
		String mystring = termsAndCondition.getText().toString();
		SpannableString content;
		// With no placeholder, plain text is returned and the view is not changed.
		if(!mystring.contains("%1$s")){
			content = new SpannableString(mystring);
		}
		else {
			// The terms label fills %1$s and the privacy label fills %2$s.
			mystring = String.format(mystring, termsOfServiceText, policyPrivacyText);

			content = new SpannableString(mystring);


			// indexOf finds the first occurrence. If either label is absent, unstyled text is
			// returned and the view is left unchanged.
			int start_terms = mystring.indexOf(termsOfServiceText);
			int end_terms = start_terms + termsOfServiceText.length();
			int start_privacy = mystring.indexOf(policyPrivacyText);
			int end_privacy = start_privacy + policyPrivacyText.length();

			if (start_terms == -1 || end_terms == -1) return content;
			if (start_privacy == -1 || end_privacy == -1) return content;

			ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// The default link underline is removed. Color and bold come from the spans
					// added below.
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					try {
						WebViewActivity.startActivity(context, context.getString(R.string.cux_privacy_policy), privacyPolicy, true);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.chrome_app_updating_please_try_again_later, Toast.LENGTH_SHORT).show();
					}
				}
			};

			ClickableSpan clickableSpanTerms = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					try {
						WebViewActivity.startActivity(context, context.getString(R.string.cux_terms_of_service), termsOfserviceBS, true);
					} catch (Exception e) {
						Toast.makeText(context, R.string.chrome_app_updating_please_try_again_later, Toast.LENGTH_SHORT).show();
					}
				}
			};

			content.setSpan(clickableSpanTerms, start_terms, end_terms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			content.setSpan(clickableSpanPrivacy, start_privacy, end_privacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
			content.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start_terms, end_terms, 0);
			content.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start_privacy, end_privacy, 0);
			content.setSpan(new StyleSpan(Typeface.BOLD), start_terms, end_terms, 0);
			content.setSpan(new StyleSpan(Typeface.BOLD), start_privacy, end_privacy, 0);


			termsAndCondition.setText(content);
			// Without LinkMovementMethod, taps on a ClickableSpan are not delivered.
			termsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return content;
	}

	/**
	 * Each label becomes one clickable span covering its whole TextView.
	 */
	public static void setUpTermsAndCondition(Context localContext, TextView termsOfServiceTv, TextView privacyPolicyTv, TextView softwareNoticeTv, String color, String softwareLicense, boolean darkTheme) {
		final Context context = localContext.getApplicationContext();
		final String privacyPolicy = context.getString(R.string.cux_url_privacy_policy);
		final String urlTermsAndCondition = context.getString(R.string.cux_terms_of_service_2);
		context.getString(R.string.software_policy_url);

		final String termsString = context.getString(R.string.cux_terms_of_service);
		termsOfServiceTv.setText(termsString);
		final String privacyPolicyString = context.getString(R.string.cux_privacy_policy);
		privacyPolicyTv.setText(privacyPolicyString);
		final String softwareTermsString = context.getString(R.string.open_source_software_notice);
		softwareNoticeTv.setText(softwareTermsString);
		//***************SOFTWARE NOTICE***************
		ClickableSpan clickableSofware = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				Intent i = new Intent(context, ActivitySoftwareLicenses.class);
				if (softwareLicense != null) {
					i.putExtra("softwareLicense", softwareLicense);
				}
				i.putExtra("darkTheme", darkTheme);
				// Starting an activity from the application context requires
				// FLAG_ACTIVITY_NEW_TASK.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		};
		//***************PRIVACY POLICY***************
		ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					intentBuilder.setToolbarColor(context.getColor(R.color.cux_v2_colorPrimary));
					intentBuilder.setSecondaryToolbarColor(context.getColor(android.R.color.white));
				} else {
					intentBuilder.setToolbarColor(context.getResources().getColor(R.color.cux_v2_colorPrimary));
					intentBuilder.setSecondaryToolbarColor(context.getResources().getColor(android.R.color.white));
				}
				intentBuilder.setShowTitle(true);
				CustomTabsIntent customTabsIntent = intentBuilder.build();
				customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					WebViewActivity.startActivity(context, privacyPolicyString, privacyPolicy, true);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, R.string.chrome_app_updating_please_try_again_later, Toast.LENGTH_SHORT).show();
				}
			}
		};
		//***************TERMS***************
		ClickableSpan clickableSpanTerms = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					intentBuilder.setToolbarColor(context.getColor(R.color.cux_v2_colorPrimary));
					intentBuilder.setSecondaryToolbarColor(context.getColor(android.R.color.white));
				} else {
					intentBuilder.setToolbarColor(context.getResources().getColor(R.color.cux_v2_colorPrimary));
					intentBuilder.setSecondaryToolbarColor(context.getResources().getColor(android.R.color.white));
				}
				intentBuilder.setShowTitle(true);
				CustomTabsIntent customTabsIntent = intentBuilder.build();
				customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					WebViewActivity.startActivity(context, termsString, urlTermsAndCondition, true);
				} catch (Exception e) {
					Toast.makeText(context, R.string.chrome_app_updating_please_try_again_later, Toast.LENGTH_SHORT).show();
				}
			}
		};

		//***************SOFTWARE TERMS***************
		SpannableStringBuilder sofwarePolicy = new SpannableStringBuilder(softwareTermsString);
		int len = softwareTermsString.length();
		sofwarePolicy.setSpan(clickableSofware, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Color.parseColor throws for a color string it cannot parse, before any view gets its
		// spans.
		sofwarePolicy.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, len, 0);
		sofwarePolicy.setSpan(new UnderlineSpan(), 0, len, 0);

		softwareNoticeTv.setText(sofwarePolicy);
		softwareNoticeTv.setMovementMethod(LinkMovementMethod.getInstance());
		//***************PRIVACY POLICY***************
		SpannableStringBuilder privacySpannable = new SpannableStringBuilder(privacyPolicyString);
		len = privacyPolicyString.length();
		privacySpannable.setSpan(clickableSpanPrivacy, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		privacySpannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, len, 0);
		privacySpannable.setSpan(new UnderlineSpan(), 0, len, 0);

		privacyPolicyTv.setText(privacySpannable);
		privacyPolicyTv.setMovementMethod(LinkMovementMethod.getInstance());

		//***************TERMS AND CONDITION***************
		SpannableStringBuilder termsPolicy = new SpannableStringBuilder(termsString);
		len = termsString.length();
		termsPolicy.setSpan(clickableSpanTerms, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		termsPolicy.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, len, 0);
		termsPolicy.setSpan(new UnderlineSpan(), 0, len, 0);
		termsOfServiceTv.setText(termsPolicy);
		termsOfServiceTv.setMovementMethod(LinkMovementMethod.getInstance());

	}
}
