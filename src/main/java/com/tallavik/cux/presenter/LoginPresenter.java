/*
 * Drives the login screen. A credential login runs in one loader; user profile data is then
 * fetched by a second loader, and the result is registered as an Android account before the view
 * is told that login succeeded. Third-party sign-in, resumed third-party sign-in, account linking
 * and backup-code generation run in AsyncTasks. Their results feed into the same user-data loader
 * or into the backup-code check. Fields carry the credentials, the current AuthData, the link key
 * and the backup-code state between these steps, so each step must store its data before it
 * restarts the loader that reads it.
 */
package com.tallavik.cux.presenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tallavik.android.synapsesdk.AuthenticationException;
import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.Requires2FaException;
import com.tallavik.android.synapsesdk.RequiresTOSException;
import com.tallavik.android.synapsesdk.SSIConflictException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.UnableToExtactEmail;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.android.synapsesdk.cop.SSILoginResponse;
import com.tallavik.android.synapsesdk.cop.Token;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.android.synapsesdk.models.Data;
import com.tallavik.android.synapsesdk.models.RequireTFA;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.ActivityTac;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.CommonConstants;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.content_provider.RazerContentTokenProvider;
import com.tallavik.cux.loaders.BaseTaskLoader;
import com.tallavik.cux.loaders.LoginLoader;
import com.tallavik.cux.loaders.UserDataV7Loader;
import com.tallavik.cux.model.AndroidConnectivityModel;
import com.tallavik.cux.model.ConflictWithAccountManagerStorageException;
import com.tallavik.cux.model.CredentialsModel;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.OnAccountAddedListener;
import com.tallavik.cux.view.LoginView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Presenter for LoginView that also serves as the callbacks for both loaders it registers. Results
 * from the two loaders are told apart by loader id in onLoadFinished.
 */
public class LoginPresenter extends Presenter<LoginView> implements LoaderManager.LoaderCallbacks {


    /**
     * Ids for the two loaders in the activity's LoaderManager. They must differ from each other,
     * or one loader would be reused for both jobs.
     */
    private static final int LOGIN_LOADER = 1337;
    private static final int USER_DATA_V7_LOADER = 1338;

    private final static String TAG = LoginPresenter.class.getSimpleName();
    private static Random random = new Random();

    private static int counter = 0;
    View signInView;
    /**
     * Set to true by third-party sign-in and by account linking. loginComplete uses it to choose
     * ssoLoginSuccess over onLoginSuccess, and once set it stays true for the life of this
     * presenter.
     */
    boolean ssoLogin = false;
    private String mEmail, mPassword;
    /**
     * Non-null when the signed-in account must be linked to another one. In that case sucessOrLink
     * calls mergeAccounts instead of the backup-code check.
     */
    private String mLinkKey;
    /**
     * ToS tokens that onLogin copies from the view, so that the next LoginLoader sends them along
     * with the credentials.
     */
    private String mTosReadToken, mTosFinalToken;
    private BaseActivity mActivity;
    private AndroidConnectivityModel mConnectivityModel;
    private LoaderManager mLoaderManager;
    private UserDataV7 mUserData;
    /**
     * Session data of the current attempt. It is set by a credential login, otpSuccess or
     * third-party login, and it supplies the uuid, session token and OAuth credentials to the
     * user-data loader and the tokens to the backup-code and link calls.
     */
    private AuthData mAuthData;
    private SynapseAuthenticationModel mAuthModel;
    /**
     * Auth model handed to the user-data loader. It is assigned from mAuthModel just before each
     * restart of that loader.
     */
    private SynapseAuthenticationModel mUserDataV7LoaderAuthModel;
    private AccountManager mAccountManager;
    private String mClientId;
    private SynapseAuthenticationModel mCheckRazerIdExistsAuthModel;
    /**
     * Set by otpSuccess: whether 2FA was passed with a backup code, and how many codes remained at
     * that point. checkForBackupCodes reads both after the account has been added.
     */
    private boolean mFromBackupCode = false;
    private int mRemainingCodes;
    /**
     * Registers both loaders at once. initLoader with an id the activity's LoaderManager already
     * holds reconnects to the existing loader instead of creating a new one, so an earlier result
     * can still reach onLoadFinished.
     */
    public LoginPresenter(BaseActivity activity, LoginView view) {
        super(activity, view);
        mActivity = activity;
        mAuthModel = ModelCache.getInstance(mContext).getAuthenticationModel();
        mConnectivityModel = new AndroidConnectivityModel(activity);
        mAccountManager = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
        mLoaderManager = activity.getSupportLoaderManager();
        mLoaderManager.initLoader(LOGIN_LOADER, null, this);
        mLoaderManager.initLoader(USER_DATA_V7_LOADER, null, this);


    }

    @Override
    public void onResume() {
        super.onResume();

        // An account already set on the shared auth model means login is done, so returning to
        // this screen finishes the flow straight away.
        if (mAuthModel.getOwnAccount() != null) {
            loginComplete();
        }
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        BaseTaskLoader loader = null;
        switch (id) {
            case LOGIN_LOADER:
                // The loader captures the credentials and ToS tokens held in the fields at
                // creation time. This is why onLogin stores them before restarting this loader.
                loader = new LoginLoader(mActivity, mAuthModel, mEmail, mPassword, mTosReadToken, mTosFinalToken);
                break;
            case USER_DATA_V7_LOADER:

                // While mAuthData is null, the loader is built with an empty uuid and session
                // token and no access token.
                String oauthToken = null;
                if(mAuthData!=null)
                    oauthToken = mAuthData.getOAuthCredentials();
                loader = new UserDataV7Loader(mActivity, mUserDataV7LoaderAuthModel, mAuthData == null ? "" : mAuthData.getUuid(), mAuthData == null ? "" : mAuthData.getSessionToken());
                if (oauthToken != null) {
                    // The OAuth credentials in AuthData are passed through decryptOauth, and the
                    // access token is set only when decryption yields a Token.
                    Token t = mAuthModel.decryptOauth(oauthToken);
                    if (t != null) {
                        ((UserDataV7Loader) loader).setAccessToken(t.accessToken);
                    }
                }
                break;
        }
        return loader;
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOGIN_LOADER: {
                if (data == null) {
                } else if (data instanceof Pair) {
                    // A Pair means the credentials were accepted. Its second element becomes the
                    // AuthData, and the user-data loader is restarted so that onCreateLoader
                    // builds a new one from it.
                    Pair<SynapseAuthenticationModel.Status, Data> loginResult = (Pair) data;
                    mUserDataV7LoaderAuthModel = mAuthModel;
                    mAuthData = (AuthData) loginResult.second;
                    mLoaderManager.restartLoader(USER_DATA_V7_LOADER, null, this);
                } else if (data instanceof Exception) {
                    // Every login exception hides the progress dialog first and is then mapped to
                    // a view action; exception types not listed below only hide the progress.
                    mView.hideProgress();
                    if (data instanceof RequiresTOSException) {
                        RequiresTOSException tose = (RequiresTOSException) data;
                        // showTOS receives the session token and scope carried by the exception.
                        mView.showTOS(tose.tosOauth2session_token, tose.tosScope);
                    } else if (data instanceof Requires2FaException) {
                        if(mLinkKey == null) {
                        }
                        // The exception is wrapped in RequireTFA for the 2FA dialog. otpSuccess is
                        // the method that continues the flow once new AuthData is available.
                        mView.show2FaDialog(new RequireTFA((Requires2FaException) data));
                    } else if (data instanceof IOException) {
                        String message = "";
                        mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK, message));
                    } else if(data instanceof ServerErrorException){

                        mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.SERVER_ERROR, ((Exception) data).getMessage()));
                    } else if (data instanceof AuthenticationException) {
                        String message = ((AuthenticationException) data).getMessage();
                        SynapseAuthenticationModel.Status status;
                        // Server text is matched by substring. A message with the ban phrase
                        // becomes the localized BANNED text. An empty message, or one containing
                        // "invalid login" in any case, becomes the localized auth error, and any
                        // other text is shown as sent. For example, "Invalid Login or password"
                        // lowercases to a match and is replaced.
                        if (message != null && message.contains("banned for consecutive failed")) {
                            message = mContext.getString(R.string.cux_v3_temp_banned_for_consecutive_login_attemps);
                            status = new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.BANNED, message);
                        } else {
                            //if theres no message OR "Invalid login or password" then localize message
                            if (TextUtils.isEmpty(message) || message != null && message.toLowerCase(Locale.ROOT).contains("invalid login")) {
                                message = mContext.getString(R.string.cux_auth_error_msg);
                            }
                            status = new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.AUTHENTICATION, message);
                        }
                        mView.onLoginFailed(status);
                    }
                }
            }
            break;
            case USER_DATA_V7_LOADER: {

                // IOException, and a CopException whose message mentions failing to connect to the
                // server, both map to NO_NETWORK; every other error maps to UNKNOWN.
                if (data instanceof Exception) {
                    if(data instanceof IOException) {
                        mView.hideProgress();
                        mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK, ""));
                    }else if(data instanceof CopException){

                        CopException e = (CopException)data;
                        if(e.getMessage()!=null && e.getMessage().contains("Could not connect to server")) {
                            mView.hideProgress();
                            mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK, ""));
                        }else{
                            mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.UNKNOWN, ""));
                        }
                    } else {
                        mView.hideProgress();
                        mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.UNKNOWN, ""));
                    }
                } else if (data != null && (data instanceof UserDataV7)) {
                    // The profile is kept in a field because onAccountAddedListener reads its UUID
                    // once LoginUtils has added the account.
                    mUserData = (UserDataV7) data;

                    try {
                        // A false return reports UNKNOWN. A storage conflict reports NOT_LOGGED_IN
                        // with the conflict message appended to the status text.
                        boolean success = LoginUtils.addNewAccount(mContext, mAccountManager, mUserData, mAuthData, onAccountAddedListener);
                        if (!success) {
                            mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.UNKNOWN, ""));
                        }
                    } catch (ConflictWithAccountManagerStorageException e) {
                        e.printStackTrace();
                        mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NOT_LOGGED_IN, "conflict with existing apps:" + e.getMessage()));
                    }
                } else {
                    // Null or unrecognized data counts as a failure only while the activity is
                    // flagged as logging in, so a result that arrives outside a login attempt is
                    // ignored.
                    if (mActivity.isLoggingIn()) {
                        mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.UNKNOWN, ""));
                    }
                }
            }
            break;
        }
    }



    /**
     * Requires mAuthData to be set, because the task parameters are read from it.
     */
    public void generateBackupCodes(){
        generaateBackupCodes(mAuthData);
    }

    /**
     * Called once the account exists. With a link key, it links the accounts using the current
     * session token, uuid and stored client id and marks the login as SSO; otherwise it goes
     * straight to the backup-code check.
     */
    public void sucessOrLink(){
        if(mLinkKey != null) {
            ssoLogin = true;
            mergeAccounts(mLinkKey, mAuthData.getSessionToken(), mAuthData.getUuid(), mClientId, null);
            System.out.print("insert");
        }else{
            checkForBackupCodes();
        }
    }

    /**
     * After a backup-code 2FA, the used code is subtracted from the count, and 5 or fewer left
     * makes the view warn with the OTP and session tokens. For example, 6 remaining gives 5 and a
     * warning, while 7 gives 6 and login finishes. One specific test-server user always gets the
     * warning.
     */
    private void checkForBackupCodes(){
       if(mFromBackupCode){
           int remainingMinusOne = mRemainingCodes - 1;
           if(ConfigurationHelper.getInstance(mContext).getBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER) && mUserData!=null  && mUserData.getUUID().equals("RZR_001067974834852a2b681645b95d")){
               //Test user, bypass the count
           mView.lowBackupCodes(remainingMinusOne,mAuthData.getOTPToken(),mAuthData.getSessionToken());

           }else{
               if(remainingMinusOne <= 5) {
                   mView.lowBackupCodes(remainingMinusOne, mAuthData.getOTPToken(), mAuthData.getSessionToken());
               }else{
                   loginFinished();
               }
           }
       }else{
           loginFinished();
       }
    }

    /**
     * Reports RESULT_OK to the activity's caller before loginComplete. It clears the logging-in
     * flag last, after which onLoadFinished no longer treats empty user data as a failure.
     */
    public void loginFinished(){
        mActivity.setResult(Activity.RESULT_OK);
        loginComplete();
        mActivity.setLoggingIn(false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }


    public void setLinkKey(String key){
        mLinkKey = key;
    }

    /**
     * One specific email opens ActivityTac instead of logging in, and another shows the build
     * number as a toast after the email check. Otherwise the email is validated and connectivity
     * is checked. The credentials are then copied into fields before the login loader restarts,
     * because onCreateLoader reads them from there.
     */
    public void onLogin(View v, @Nullable final String linkKey, String clientId) {
        if(mView.getEmail().equals("meme@cat.com")){
        }
        if(mView.getEmail().equals("meme@cat.com")){
            Intent intent = new Intent(this.mContext, ActivityTac.class);
            mContext.startActivity(intent);
        }
        else {
            signInView = v;
            // The link key and client id given here are used later by sucessOrLink, after the
            // account has been added.
            mLinkKey = linkKey;
            mClientId = clientId;

            // A badly formed email fails with BAD_EMAIL before any network check or progress
            // dialog.
            if (!CredentialsModel.ValidateEmail(mView.getEmail())) {
                mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.BAD_EMAIL, ""));
                return;
            }

            if (!mConnectivityModel.isNetworkConnected()) {
                mView.noNetwork();
            }
            else if (mView.getEmail().equals("version@version.com")) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, Constants.JENKINS_BUILD_NUMBER, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // check password on server, error from server will show in onLoadFinished
            else {
                mActivity.showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in, false);
                mView.hideErrorMessage();
                // Marks the attempt as in progress. onLoadFinished uses this flag to decide
                // whether an empty user-data result is an error.
                mActivity.setLoggingIn(true);

                mEmail = mView.getEmail();
                mPassword = mView.getPassword();
                mTosReadToken = mView.getToSReadToken();
                mTosFinalToken = mView.getTosFinalToken();
                mLoaderManager.restartLoader(LOGIN_LOADER, null, this);
            }
            return;
        }
    }




    /**
     * Builds the landing-page intent from the current activity's intent and flags it to start a
     * new task that clears the old one. It then passes that intent and the typed email to the
     * forgot-password screen. The cast requires mContext to be an Activity.
     */
    public void onForgotPassword() {
        if (!mConnectivityModel.isNetworkConnected()) {
            mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK,""));
        }
        else {
            mView.hideErrorMessage();

            Intent landingIntent = IntentFactory.getLandingPageIntent(((Activity) mContext).getIntent());
            if (landingIntent != null) {
                landingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            mActivity.startActivity(IntentFactory.CreateForgotPasswordIntent(mContext, landingIntent, mView.getEmail()));
        }
    }

    /**
     * Continues login after 2FA. It records whether a backup code was used and how many remain,
     * stores the new AuthData, and restarts the user-data loader exactly as a password login does.
     */
    public void otpSuccess( AuthData authData,boolean usingRecoveryKey, int remainingKeys) {
        mFromBackupCode = usingRecoveryKey;
        mRemainingCodes = remainingKeys;
        mActivity.showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in, false);
        mAuthData = authData;
        mUserDataV7LoaderAuthModel = mAuthModel;
        mLoaderManager.restartLoader(USER_DATA_V7_LOADER, null, this);
    }

    /**
     * Runs after LoginUtils adds the account. It binds the account to the auth model under the
     * user's UUID, marks every existing account of this app's type inactive and then the new one
     * active, and continues to sucessOrLink.
     */
    OnAccountAddedListener onAccountAddedListener = new OnAccountAddedListener() {
        @Override
        public void onAccountAdded(boolean success, Account createdAccount) {
            mAuthModel.setAccount(createdAccount, mUserData.getUUID());

            Account[] existingAccounts = mAccountManager.getAccountsByType(CommonConstants.getAccountType(mContext));
            for (Account existingAccount : existingAccounts) {
                LoginUtils.setAccountIsActive(mAccountManager, existingAccount, false, mContext.getPackageName());
            }

            LoginUtils.setAccountIsActive(mAccountManager, createdAccount, true, mContext.getPackageName());


            if (mUserData != null) {
                LoginUtils.populateAccountCacher(mContext, mUserData);
                mCheckRazerIdExistsAuthModel = mAuthModel;
                sucessOrLink();
            }
        }
    };


    /**
     * Maps the outcome of a third-party login to the view. Specific exception types are checked
     * before the generic Exception branch, so only unmatched exceptions show their message as an
     * error. Any result that is not null and not an exception is cast to SSILoginResponse and
     * continues through loginWithSSo.
     */
    private void consumeSSIResult(Object o) {

        if (o == null) {
            mView.showError("Something went wrong. please try again.");
            mView.hideProgress();
        }
        else if (o instanceof RequiresTOSException) {
            RequiresTOSException tosE = (RequiresTOSException) o;
            mView.showTOS(tosE.tosOauth2session_token, tosE.tosScope);
            mView.hideProgress();
        }
        else if(o instanceof Requires2FaException){
            Requires2FaException e = (Requires2FaException)o;

            RequireTFA data = new RequireTFA(e);
            mView.show2FaDialog(data);
        } else if(o instanceof IOException){
            mView.noNetwork();
            mView.hideProgress();
        }else if(o instanceof UnableToExtactEmail){
            mView.unableToExtractEmail();
        }else if(o instanceof SSIConflictException){


            // The conflict carries the link key, email, id and avatar that the view needs to offer
            // linking the accounts.
            SSIConflictException conflictException = (SSIConflictException)o;
            ((LoginView)mView).ssiConflict(conflictException.link_key, conflictException.email, conflictException.razer_id, conflictException.avatar);

        }else if (o instanceof Exception){
            String message = ((Exception) o).getMessage();
            // A message mentioning an unverified account is replaced with localized text; any
            // other message is shown as is.
            if(message != null && message.contains("unverified account")){
                mView.showError(mActivity.getString(R.string.cux_you_have_not_verified));
            }else {
                mView.showError(message);
            }
            mView.hideProgress();
        }else{
            SSILoginResponse response = (SSILoginResponse)o;
            loginWithSSo(response);
        }
    }
    /**
     * Runs the resumed third-party login on the thread pool. Exceptions are returned as the result
     * instead of thrown, so onPostExecute can hand them to consumeSSIResult on the main thread.
     */
    public void loginWithThirdParyProviderResume(final String session_token,final String read_token, final String consent_token) {
        new AsyncTask<String, Void, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.hideErrorMessage();
                mView.showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in, false);
            }

            @Override
            protected Object doInBackground(String... values) {


                Object o;
                try {
                    o = ModelCache.getInstance(mContext).getAuthenticationModel().loginWithThirdPartyResume(session_token,read_token,consent_token);
                    // Cached data on the auth model is cleared only when the login call returns
                    // without throwing.
                    ModelCache.getInstance(mContext).getAuthenticationModel().clearCachedData();
                }catch (Exception e){
                    return e;
                }
                return o;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                consumeSSIResult(o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public void loginWithThirdParyProvider(final String accessToken, final String provider, final String clientId) {
        // The device's ANDROID_ID is read on the calling thread and sent with the provider token
        // as the machine identifier.
        final String thisMachineId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        new AsyncTask<String, Void, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.hideErrorMessage();
                mView.showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in, false);
            }

            @Override
            protected Object doInBackground(String... values) {


                Object o;
                try {
                     o = ModelCache.getInstance(mContext).getAuthenticationModel().loginWithThirdParty(accessToken,provider,clientId, thisMachineId);
                    ModelCache.getInstance(mContext).getAuthenticationModel().clearCachedData();
                }catch (Exception e){
                    return e;
                }
                return o;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                consumeSSIResult(o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public void createAccount(String link_key, String email) {

        new AsyncTask<String,String, Object>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.hideErrorMessage();
                mView.showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in, false);
            }

            @Override
            protected Object doInBackground(String... values) {

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,link_key,email);
    }

    /**
     * Passes the uuid, session token and OTP token as the three task parameters, in the order that
     * generateBackupCodes reads them from values. A List result is shown as backup codes, and an
     * exception as an error message.
     */
    public void generaateBackupCodes(final AuthData data) {

        new AsyncTask<String,String, Object>(){


            @Override
            protected Object doInBackground(String... values) {
                Object o;
                try {
                    o =  ModelCache.getInstance(mContext).getAuthenticationModel().generateBackupCodes(values[0], values[1], values[2]);
                }catch (Exception e){
                    o = e;
                    e.printStackTrace();
                }
                return o;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if(o instanceof Exception){
                    mView.showError(((Exception) o).getMessage());
                }else if (o instanceof List) {//success
                ((LoginView)mView).showBackupCodes((ArrayList<String>)o);
               }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,data.getUuid(),data.getSessionToken(),data.getOTPToken());
    }


    /**
     * Links the accounts on the thread pool, with the five arguments passed as task parameters in
     * order. When linking fails, the auth model is logged out in the background before the
     * exception is returned as the result.
     */
    public void mergeAccounts(String link_key, String token, String uuid, String clientId, String topTp) {
        new AsyncTask<String,String, Object>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.hideErrorMessage();
                mView.showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in, false);
            }


            @Override
            protected Object doInBackground(String... values) {
                try {
                    return ModelCache.getInstance(mContext).getAuthenticationModel().linkAccount(values[0], values[1],values[2],values[3],values[4]);
                }catch (Exception e){
                    e.printStackTrace();
                    mAuthModel.logOut();
                    return e;
                }

            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                mActivity.hideProgress();
                // IOException shows no-network and any other error shows a toast, and both finish
                // the activity; success proceeds to the backup-code check as a plain login would.
                if(o instanceof Exception){
                    if(o instanceof IOException){
                        mView.noNetwork();

                    }else {
                        Toast.makeText(mContext, "Unable to link:" + ((Exception) o).getMessage(), Toast.LENGTH_LONG).show();
                    }
                    finishActivity();
                }else {
                    checkForBackupCodes();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,link_key,token,uuid,clientId,topTp);
    }


    //log in the User
    private void loginComplete() {
        // If the content token provider has an authorization pending, its authorize page takes
        // over. Otherwise a logged-in broadcast is sent and the view is told of success, SSO or
        // normal, according to ssoLogin.
        if (RazerContentTokenProvider.getProviderInstance() != null
                && RazerContentTokenProvider.getProviderInstance().pendingAuth) {
            RazerContentTokenProvider.getProviderInstance().gotoAuthorizePage();
        } else {
            mContext.sendBroadcast(new Intent(Constants.FILTER_USER_LOGGED_IN));
            if(ssoLogin == true){
                mView.ssoLoginSuccess();
            }else {
                mView.onLoginSuccess();
            }
        }
    }
    /**
     * Treats the SSI response like a password login: it marks the login as SSO, stores the
     * response's AuthData and restarts the user-data loader, which then adds the account by the
     * same path.
     */
    private void loginWithSSo(SSILoginResponse response){
        ssoLogin = true;
        mAuthData = response.authData;
        mUserDataV7LoaderAuthModel = mAuthModel;
        mLoaderManager.restartLoader(USER_DATA_V7_LOADER, null, this);
    }


}
