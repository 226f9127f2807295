/*
 * Presenter for the account-creation screen: it checks the entered ID and password locally, asks
 * remote endpoints whether an email or ID is free, and runs sign-up. createAccountStart first
 * checks the fields. If the view leaves ToS to the presenter and the tokens are missing, it
 * launches the ToS flow and returns. The inherited onActivityResult then stores the tokens and
 * calls onTOSAccepted, which calls createAccountStart again. Sign-up runs in an AsyncTask that
 * adds the new account to the AccountManager, and its result, a Boolean or the caught exception,
 * maps to one view callback on the UI thread.
 */
package com.tallavik.cux.presenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tallavik.android.synapsesdk.ApiRequestHelper;
import com.tallavik.android.synapsesdk.UnauthorizedException;
import com.tallavik.android.synapsesdk.UsageException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.android.synapsesdk.WSException;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.android.synapsesdk.models.Data;
import com.tallavik.cux.R;
import com.tallavik.cux.model.CredentialsModel;
import com.tallavik.cux.model.CustomAccountLatch;
import com.tallavik.cux.model.EmailTakenException;
import com.tallavik.cux.model.InvalidEmailException;
import com.tallavik.cux.model.InvalidRazerIdCharsException;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.PasswordRuleModel;
import com.tallavik.cux.model.RazerITakenException;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.OnAccountAddedListener;
import com.tallavik.cux.view.OOBEiCreateAccountView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OOBECreateAccountPresenter extends OOBELoginPresenter
{
	/** The production ID-check host; a setting like CopRequest.URL, so that a run can point it elsewhere. */
	public static String ID_CHECK_URL = "https://ec.razer.com";

	/**
	 * Each pattern must match the whole password, so the leading and trailing .* let a single
	 * character anywhere satisfy the rule; for example "abc1" meets the lower-case and number
	 * rules but not the upper-case or special ones.
	 */
	private static PasswordRuleModel[] mPasswordRules = new PasswordRuleModel[]{
			new PasswordRuleModel(".*[a-z].*", R.string.cux_create_account_strength_rule_lower),
			new PasswordRuleModel(".*[A-Z].*", R.string.cux_create_account_strength_rule_upper),
			new PasswordRuleModel(".*[0-9].*", R.string.cux_create_account_strength_rule_number),
			new PasswordRuleModel(".*[^A-Za-z0-9].*", R.string.cux_create_account_strength_rule_special)
	};
	public OOBEiCreateAccountView getCreateAccountView()
	{
		return (OOBEiCreateAccountView) mView;
	}
	public OOBECreateAccountPresenter(Context context, OOBEiCreateAccountView view)
	{
		super(context, view);
        // Automatic ToS handling needs an Activity because startTOSFlow casts mContext and calls
        // startActivityForResult on it; checking here makes a wrong context fail at construction
        // instead of at sign-up.
        if(view.handleTosAutomatically())
        {
            if (!(context instanceof Activity))
            {
                throw new RuntimeException("Context should be activity if you want mkit to handle tos automatically");
            }
        }
	}

	

	/**
	 * Static, so screens can grade a password without a presenter instance; the result comes from
	 * CredentialsModel using the four rules above.
	 */
	public static PasswordRuleModel[] checkRules(String pass) {
		return CredentialsModel.ValidatePasswordAndGetReasons(pass, mPasswordRules);
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * By now the ToS result has filled mReadToken and mConsentToken, so the token check in
	 * createAccountStart passes on this second call.
	 */
	@Override
	public void onTOSAccepted()
	{
		createAccountStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Adds the ID rule to the inherited field checks; an empty ID passes, so the ID is optional at
	 * this step.
	 */
	@Override
	public boolean checkFieldsIfReady()
	{
		return super.checkFieldsIfReady() &&
			isRazerIdvalid(getCreateAccountView().getRazerid());
	}

	/**
	 * Null or empty counts as valid. Otherwise the ID needs at least 5 characters, each a letter,
	 * digit, hyphen, underscore or dot: "ab_1" fails on length, "abc_12" passes and "abc 12" fails
	 * on the space.
	 */
	public boolean isRazerIdvalid(String razerid)
	{
		if(TextUtils.isEmpty(razerid))
			return true;
		if (razerid.length() < 5) {
			return false;
		}
		Pattern pattern = Pattern.compile("[A-Za-z0-9\\-_.]+");
		return pattern.matcher(razerid).matches();
	}

    /**
     * Returns false without doing anything, so sign-up here goes only through createAccountStart.
     */
    @Override
    public boolean loginStart()
    {
        Log.e("developer_error", "not for this presenter. ;)");
        return false;
    }

	/**
	 * Returns false rather than throwing when the view is gone.
	 */
	public boolean isRazerIdvalid()
	{
		if(getCreateAccountView() == null)
			return false;
		return isRazerIdvalid(getCreateAccountView().getRazerid());
	}
	
	/**
	 * Blocking network call that returns true only when the response's "exists" field is false.
	 * NO_WRAP keeps the Base64 form of the email on one line so it fits in a single path segment,
	 * and the test-server flag picks the staging or production host. A null, empty or malformed
	 * email throws UsageException before any request; a body that is not JSON or lacks a boolean
	 * "exists" becomes WSException.
	 */
	public boolean isEmailAvailable(final String email) throws  WSException, UsageException, UnauthorizedException, IOException
	{
		boolean retvalue = false;
		if(!TextUtils.isEmpty(email) && CredentialsModel.ValidateEmail(email))
		{
			String base64 = Base64.encodeToString(email.getBytes(),Base64.NO_WRAP);
			String urlStr;
            if(ConfigurationHelper.getInstance(mContext).getBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER))
            {
                urlStr = "https://utils-staging.razerapi.com/check/email/"+base64;
            }
            else
            {
                urlStr = "https://utils.razerapi.com/check/email/"+base64;
            }

			// HTTP GET <base_url>/check/email/<base_64_encoded_email>
            String responseStr = ApiRequestHelper.rawGet(urlStr,200, null, null);
            try
			{
				JSONObject jobj = new JSONObject(responseStr);
				boolean exists = jobj.getBoolean("exists");
				retvalue = !exists;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				throw new WSException(0, "Invalid format:"+responseStr);
			}
		}
		else
		{
			throw new UsageException("Please set a valid email");
		}

		return retvalue;
	}
	
	/**
	 * Blocking call: a body equal to "1", ignoring case, means available, and anything else means
	 * taken. The ID is checked first, so an empty value throws "Please set a razerid" and a failed
	 * isRazerIdvalid check throws the special-characters message, even when the ID is only too
	 * short. The allowed characters are all unreserved in URLs, so the ID is appended without
	 * encoding.
	 */
	public boolean isRazerIdAvailable(String razerid) throws  WSException, UsageException, UnauthorizedException, IOException
	{
		boolean retvalue = false;
		String urlStr;
		
		if(TextUtils.isEmpty(razerid))
		{
			throw new UsageException("Please set a razerid");
		}
		else if(!isRazerIdvalid(razerid))
		{
			throw new UsageException("special characters not allowed");
		}
		else
		{

            if(ConfigurationHelper.getInstance(mContext).getBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER))
            {
                urlStr = "https://ec-staging.tallavik.com";
            }
            else
            {
                urlStr = ID_CHECK_URL;
            }
			urlStr += "/check?rzrid=";
			
			// HTTP GET <base_url>/check?rzrid=<razerid>, "1" means available
            String responseStr = ApiRequestHelper.rawGet(urlStr + razerid,200,null,null);
            retvalue = "1".equalsIgnoreCase(responseStr);
		}

		return retvalue;
	}
	
	/**
	 * Both view-based overloads throw UsageException when the view is null and point the caller to
	 * the overload that takes a value.
	 */
	public boolean isRazerIdAvailable() throws UsageException , UnauthorizedException, WSException, IOException
	{
		if(getCreateAccountView() == null)
			throw new UsageException("View null. please use the other method");
		
		return isRazerIdAvailable(getCreateAccountView().getRazerid());
	}

    public boolean isEmailAvailable() throws UsageException ,UnauthorizedException, WSException, IOException
	{
		if(getCreateAccountView() == null)
			throw new UsageException("View null. please use the other method");
		
		return isEmailAvailable(getCreateAccountView().getEmail());
	}

	
	/**
	 * Returns false when the fields fail their checks or when it has just launched the ToS flow,
	 * and true once the background sign-up is submitted; the real outcome arrives only through the
	 * view callbacks.
	 */
	public boolean createAccountStart()
    {
    	// lets check for falsy values from the getView
    	if(!checkFieldsIfReady())
    		return false;

    	final String email = getCreateAccountView().getEmail();
    	final String password = getCreateAccountView().getPassword();
    	final String razerId = getCreateAccountView().getRazerid();
    	// Stamped before the ToS branch, so a call that only starts the ToS flow also updates it.
    	lastSigninExecute = System.currentTimeMillis();

        if(getCreateAccountView().handleTosAutomatically() && (TextUtils.isEmpty(mReadToken) || TextUtils.isEmpty(mConsentToken)) )
        {
            // neither the user nor us has finished the acceptance of TOS:
            // start tos flow
            startTOSFlow((Activity) mContext);
            return false;
        }

        // handle TOS:
        final String finalReadToken = getCreateAccountView().handleTosAutomatically() ?
                mReadToken : getCreateAccountView().getTosReadToken();
        final String finalConsentToken = getCreateAccountView().handleTosAutomatically() ?
                mConsentToken : getCreateAccountView().getTosConsentToken();

        // Kept in lastTask so the inherited onStop can cancel it when the activity finishes;
        // THREAD_POOL_EXECUTOR lets it run alongside other tasks instead of queuing behind them on
        // the default serial executor.
        lastTask = new AsyncTask<String, String, Object>()
    	{
    		@Override
    		protected void onPreExecute()
    		{
    			super.onPreExecute();
    			if(getCreateAccountView() != null)
    			{
    				getCreateAccountView().onCreateAccountStart();
    			}
    		}


    		// Never throws. The result is true when the account was added and set active, false
    		// when sign-up gave no status or no account came back within 3000 ms, and the caught
    		// exception otherwise. params follow the executeOnExecutor order: email, password, ID,
    		// read token, consent token.
    		@Override
    		protected Object doInBackground(String... params)
    		{
    			Object result;
    			try
    			{
					SynapseAuthenticationModel auth = ModelCache.getInstance(mContext).getAuthenticationModel();
                    Pair<SynapseAuthenticationModel.Status, Data> pair =
                            auth.SignupWithEmail(params[0],params[1], false ,params[2],  null, params[3], params[4]);

                    if(pair!= null && pair.first != null)
    				{
                        // Maps a non-OK status to typed exceptions: INVALID_EMAIL gives the
                        // invalid-email exception, and CREATION with the message "id is not
                        // available" or a message containing "already exists" gives the ID-taken
                        // or email-taken exception. Every other non-OK status becomes a plain
                        // Exception that carries the server message.
                        if(pair.first.code != SynapseAuthenticationModel.Code.OK)
                        {
                            if(pair.first.code == SynapseAuthenticationModel.Code.INVALID_EMAIL)
                            {
                                throw new InvalidEmailException();
                            }
                            if(pair.first.code == SynapseAuthenticationModel.Code.CREATION)
                            {
                                String msg = pair.first.message;
                                if(msg != null && msg.equalsIgnoreCase("id is not available"))
                                {
                                    throw new RazerITakenException();
                                }
                                else if (msg != null && msg.toLowerCase().contains("already exists"))
                                {
                                    throw new EmailTakenException();
                                }
                            }
                            throw new Exception(pair.first.message);
	    				}

    					AuthData synapse = (AuthData) pair.second;

    					// get all other related userdata you might need
    					UserDataV7  ud = auth.getUserDataV7(synapse.getUuid(), synapse.getSessionToken());
    					// we have all the login credentials now, now we have to put into the AccountManager
    					final CustomAccountLatch latch = new CustomAccountLatch();
    					AccountManager am = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
    					// The boolean that addNewAccount returns is not used here; the outcome is
    					// read from the latch below.
    					LoginUtils.addNewAccount(mContext,am, ud, synapse, new OnAccountAddedListener()
    					{
    						@Override
    						public void onAccountAdded(boolean success, Account account)
    						{
    							latch.success(account);
    						}
    					});

    					// The callback hands over its account even on failure, so a null account
    					// after the wait, from a failed add or a late callback, becomes false.
    					latch.await(3000, TimeUnit.MILLISECONDS);

    					if(latch.getAccount() != null)
    					{
    						LoginUtils.setAccountIsActive(am, latch.getAccount(), true,mContext.getPackageName());
    						result = true;
    					}
    					else
    					{
    						result = false;
    					}
    				}
    				else
    				{
    					result = false;
    				}
    			}
    			catch (Exception e)
    			{
    				result = e;
    			}
    			
    			return result;
    		}
    		@Override
    		protected void onPostExecute(Object result)
    		{
    			super.onPostExecute(result);
    			// A cancelled task or a finishing or destroyed activity gets no callback, so the
    			// view is not touched after its screen has gone.
    			if(!isCancelled())
    			{
					if(canActivityAcceptUIChanges())
					{
	    				if(result instanceof Boolean)
						{
							if((boolean)result)
							{
								getCreateAccountView().onCreateAccountSuccess();
							}
							else
							{
								// The label comes from getAuthenticatorPackageLabel, so the
								// message may show "Unknown", or null when no authenticator was
								// found.
								getCreateAccountView().onCreateAccountFailedGeneral(mContext.getString(R.string.cux_toast_login_unable_to_access_authenticator, getAuthenticatorPackageLabel()));
							}
						}
						else if(result instanceof Exception)
						{
                            // Each known exception type maps to its own view callback, an
                            // IOException is reported as no network, and anything unmatched shows
                            // its own message through the general failure callback.
                            if(result instanceof RazerITakenException)
							{
								getCreateAccountView().onCreateAccountFailedRazerIdTaken();
							}
							else if(result instanceof java.io.IOException)
							{
								getCreateAccountView().onNoNetwork();
							}
                            else if(result instanceof EmailTakenException)
                            {
                                getCreateAccountView().onCreateAccountFailedEmailTaken();
                            }
                            else if(result instanceof InvalidEmailException)
                            {
                                getCreateAccountView().onCreateAccountFailedInvalidEmail();
                            }
                            else if(result instanceof InvalidRazerIdCharsException)
                            {
                                getCreateAccountView().onCreateAccountFailedRazerIdWithInvalidChars();
                            }
							else
							{
								// unknown error
								getCreateAccountView().onCreateAccountFailedGeneral(((Exception)result).getMessage());
							}
						}
					}
    			}
    		}
    	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password, razerId, finalReadToken, finalConsentToken);

    	return true;
    }
    

}
