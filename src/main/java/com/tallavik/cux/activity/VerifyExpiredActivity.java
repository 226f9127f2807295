/*
 * Shows an account whose email login is still unverified, with continue and resend-email buttons.
 * Email, password and registration key come from the launching intent; when no email is passed,
 * the first two email logins of the cached user data are searched on a background thread. A
 * non-null registration key selects a presenter-driven mode, where continue and resend go through
 * VerifyExpiredPresenter. Without a key, onResume binds ProfilePubsubListener and rechecks the
 * account, and gotoLogin finishes the screen once a verified login matches the shown address.
 * Results come back through the VerifyExpiredView callbacks lower in the class.
 */
package com.tallavik.cux.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavik.android.synapsesdk.AuthenticationException;
import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.LoginData;
import com.tallavik.android.synapsesdk.LoginIDNotVerifiedException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.android.synapsesdk.models.Data;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.presenter.VerifyExpiredPresenter;
import com.tallavik.cux.services.ProfilePubsubListener;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.VerifyExpiredView;

import java.io.IOException;
import java.util.ArrayList;

public class VerifyExpiredActivity extends BaseActivity implements ProfilePubsubListener.IProfileChange, VerifyExpiredView {
    private static final String TAG = VerifyExpiredActivity.class.getSimpleName();
    /**
     * mEmail starts as the intent extra and, if that was null, is filled from user data or set to
     * "" before it is shown, so getEmail sees the looked-up value. mPassword is only exposed
     * through getPassword. A non-null mRegistrationKey picks the presenter path in onCreate,
     * onResume and gotoLogin.
     */
    private String mEmail,mPassword,mRegistrationKey;
    private TextView email, unverifiedError;
    private VerifyExpiredPresenter mPresenter;
    /**
     * Registering the observer on connect means onEmailVerify and the other profile callbacks
     * arrive only while the service is bound. onServiceDisconnected runs only when the connection
     * is lost, not on unbind, so onPause also removes the observer itself.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // as soon as the service is bound, register for change
            ProfilePubsubListener.getInstance().addProfileChangeObserver(VerifyExpiredActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // as soon as the service is disconnected, unregister for change
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(VerifyExpiredActivity.this);
        }
    };
    /**
     * Only consulted when the intent carried no email: it makes the presenter get built as soon as
     * the background lookup finishes.
     */
    private boolean sendEmailNow=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the fields are already set when base-class
        // setup runs.
        Intent intent = getIntent();
        mEmail = intent.getStringExtra("com.tallavik.cux.base.IntentFactory.VERIFY_EXPIRED_EMAIL_EXTRA");
        mPassword = intent.getStringExtra("com.tallavik.cux.base.IntentFactory.VERIFY_EXPIRED_PASSWORD_EXTRA");
        mRegistrationKey=intent.getStringExtra("com.tallavik.cux.base.IntentFactory.VERIFY_EXPIRED_REGISTRATION_KEY_EXTRA");
        sendEmailNow = intent.getBooleanExtra("sendEmailNow", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_v5_expired_account);
        unverifiedError = (TextView) findViewById(R.id.unverifiedError);
        email = ((TextView) findViewById(R.id.email));
        // Index 0 is checked first, then index 1, and the last unverified login wins. For example,
        // if both are unverified, the address at index 1 is shown. Each lookup has its own try, so
        // a missing second login keeps the result from the first.
        if (mEmail==null){
            new AsyncTask<String,String,String>(){
                @Override
                protected String doInBackground(String... strings) {
                    try {
                        LoginData data = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().getUserDataV7().GetEmailLogin(0);
                        if (!data.Verified) {
                            mEmail = data.Login;
                        }
                    }catch (Exception ex){

                    }
                    try {
                        LoginData data = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().getUserDataV7().GetEmailLogin(1);
                        if (!data.Verified) {
                            mEmail = data.Login;
                        }
                    }catch (Exception ex){

                    }
                    return mEmail;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // Runs on the main thread. If neither login is unverified, or both lookups
                    // threw, mEmail is still null and becomes "" so the TextView and getEmail get
                    // empty text.
                    if (mEmail==null){
                        mEmail = "";
                    }
                    // If a registration key was also passed, this replaces the presenter that
                    // onCreate built synchronously, since this callback runs later.
                    if (sendEmailNow) {
                        mPresenter = new VerifyExpiredPresenter(VerifyExpiredActivity.this, VerifyExpiredActivity.this, mRegistrationKey);
                    }
                    email.setText(mEmail);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            if (mEmail == null) {
                mEmail = "";
            }
            email.setText(mEmail);
        }if (mRegistrationKey!=null){
            mPresenter=new VerifyExpiredPresenter(VerifyExpiredActivity.this,VerifyExpiredActivity.this,mRegistrationKey);
        }

        // Passing true makes a failed check show the unverified error. Automatic rechecks pass
        // false and stay silent.
        findViewById(R.id.btn_continue_verification_expired).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoLogin(true);
            }
        });
        final TextView btn_resend_email = (TextView) findViewById(R.id.btn_resend_email);

        LoginUtils.setupResendEmail(btn_resend_email);

        // The presenter is created lazily here if there is no registration key yet, or the email
        // lookup has not finished.
        btn_resend_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter==null) {
                    mPresenter = new VerifyExpiredPresenter(VerifyExpiredActivity.this, VerifyExpiredActivity.this,mRegistrationKey);
                }
                mPresenter.onResendEmail();
            }
        });
        setLoginRequired(false);
        showBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the key-less mode listens for profile changes. Each resume silently rechecks the
        // account, so returning after verifying by mail closes this screen.
        if (mRegistrationKey==null) {
            bindService(new Intent(this, ProfilePubsubListener.class), mServiceConnection, Context.BIND_AUTO_CREATE);
            refreshAccount(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The try covers resumes that never bound (the registration-key mode). There,
        // unbindService throws IllegalArgumentException for a connection that is not bound.
        try {
            unbindService(mServiceConnection);
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(VerifyExpiredActivity.this);
        } catch (Exception ex) {
        }
    }

    @Override
    public Presenter getPresenter() {

        // Null until one of the onCreate paths or the resend button has created a presenter.
        return mPresenter;
    }

    @Override
    protected void onLoggedOut() {
        Intent sourceActivityIntent = IntentFactory.getLandingPageIntent(getIntent());
        startActivity(IntentFactory.CreateStartIntent(this, sourceActivityIntent, true, true));
        finish();
    }

    @Override
    public void onLoginFailed(SynapseAuthenticationModel.Status reason) {
        Intent sourceActivityIntent = IntentFactory.getLandingPageIntent(getIntent());
        startActivity(IntentFactory.CreateStartIntent(this, sourceActivityIntent, true, true));
        finish();
    }

    @Override
    public void hideErrorMessage() {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showBackupCodes(ArrayList<String> backupCodes) {

    }

    @Override
    public void show2FaDialog(Data model) {

    }

    @Override
    public void showTOS(String tosOauth2Session, String tosScope) {

    }

    @Override
    public void ssiConflict(String linkAddress, String email, String nickname, String avatar) {

    }

    @Override
    public void unableToExtractEmail() {

    }

    @Override
    public void ssoLoginSuccess() {

    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void noNetwork() {
        Utils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
    }

    @Override
    public void lowBackupCodes(int remaining, String topt, String token) {
    }

    /**
     * Maps the failure code to a message. LOGIN_ID_NOT_VERIFIED gives the resend hint.
     * AUTHENTICATION whose server message contains "banned" gives the flood-check hint. NO_NETWORK
     * shows the snackbar and returns without a toast. Any other code keeps the server message, and
     * an empty message falls back to the generic error text.
     */
    @Override
    public void verificationResendFailed(SynapseAuthenticationModel.Status verificationResend) {
        Log.v(TAG, "verificationResendFailed: " + verificationResend);
        String message = verificationResend.message;
        switch (verificationResend.code) {
            case LOGIN_ID_NOT_VERIFIED:
                message = getString(R.string.cux_login_verify_resend_hint);
                break;
            case AUTHENTICATION:
                if (verificationResend.message.contains("banned")) {
                    message = getString(R.string.cux_login_verify_floodcheck_hint);
                }
                break;
            case NO_NETWORK:
                noNetwork();
                return;
        }
        if (TextUtils.isEmpty(message)) {
            message = getResources().getString(R.string.cux_email_verify_toast_text_error_send_activity_verify_expired);
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void stillUnverified(){
        // Hidden again by gotoLogin's presenter branch before each onContinue.
        unverifiedError.setVisibility(View.VISIBLE);
    }

    @Override
    public void verificationResent() {
        Log.v(TAG, "verificationResent");

        Snackbar.make(findViewById(android.R.id.content), R.string.cux_email_verify_toast_text_resent, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public String getEmail() {

        return mEmail;
    }

    @Override
    public String getPassword() {

        return mPassword;
    }

    @Override
    public String getToSReadToken() {
        return null;
    }

    @Override
    public String getTosFinalToken() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back only acts when logged in, by offering to log out. super.onBackPressed is not
        // called, so otherwise the press does nothing.
        ModelCache modelCache = ModelCache.getInstance(this);
        SynapseAuthenticationModel synapseAuthenticationModel = modelCache.getAuthenticationModel();
        if (synapseAuthenticationModel.isLoggedIn()) {
            askToLogout();
        }
    }

    public void launchCreateRazerIdActivity() {
        Intent sourceActivityIntent = IntentFactory.getLandingPageIntent(getIntent());
        startActivity(IntentFactory.CreateRazerIdIntent(this, sourceActivityIntent));
        finish();
    }


    public void launchStartActivity() {
        Intent sourceActivityIntent = IntentFactory.getLandingPageIntent(getIntent());
        startActivity(IntentFactory.CreateStartIntent(this, sourceActivityIntent, true, true));
        finish();
    }

    @Override
    public void onProfileUpdate() {

    }

    @Override
    public void onAccountDeleted() {

    }

    /**
     * Refreshes the COP session token and re-fetches user data for the cached UUID, printing and
     * ignoring every listed failure. onPostExecute then calls gotoLogin whether or not the refresh
     * worked, and gotoLogin fetches the data again itself.
     */
    private void refreshAccount(boolean isClickContinue){
        new AsyncTask<String,String,Boolean>(){
            @Override
            protected Boolean doInBackground(String... strings) {
                String uuid = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().getCachedUserData().getUUID();
                try {
                    String copToken=ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().refreshAndGetCopSessionToken();
                    ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().getUserDataV7(uuid,copToken);
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                } catch (LoginIDNotVerifiedException e) {
                    e.printStackTrace();
                } catch (InvalidRefreshTokenException e) {
                    e.printStackTrace();
                } catch (InvalidTokenException e) {
                    e.printStackTrace();
                } catch (ServerErrorException e) {
                    e.printStackTrace();
                } catch (CopException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                gotoLogin(isClickContinue);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Called by ProfilePubsubListener while bound, and triggers the same silent recheck as
     * onResume.
     */
    @Override
    public void onEmailVerify() {
        refreshAccount(false);

    }

    private void gotoLogin(boolean isClickContinue){
        if (mRegistrationKey == null) {
            new AsyncTask<String, String, Object>() {
                @Override
                protected Object doInBackground(String... strings) {
                    try {
                        String copSesion = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().refreshAndGetCopSessionToken();
                        UserDataV7 dataV7 = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().getCachedUserData();
                        UserDataV7 data = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().getUserDataV7(dataV7.getUUID(), copSesion);
                        if (data != null) {
                            // Keeps the freshest account data in a shared static for other
                            // screens.
                            Constants.cachedAccountData = data;
                        }

                        LoginData loginData = data.GetEmailLogin(0);
                        if (loginData.Verified && loginData.Login.toLowerCase().equals(strings[0])) {
                            return true;
                        }
                        LoginData emailLogin2 = data.GetEmailLogin(1);
                        if (emailLogin2.Verified && emailLogin2.Login.toLowerCase().equals(strings[0])) {
                            return true;
                        }
                    } catch (IOException ioe) {
                        return ioe;
                    } catch (Exception e) {
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Object aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean instanceof Boolean) {
                        if ((Boolean) aBoolean) {
                            finish();
                        } else {
                            if (isClickContinue) {
                                stillUnverified();
                            }
                        }
                    }else if (aBoolean instanceof IOException){
                        noNetwork();
                    }


                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{email.getText().toString().toLowerCase()});
        }else {
            // Presenter mode: the result of onContinue comes back through stillUnverified and the
            // other view callbacks.
            unverifiedError.setVisibility(View.INVISIBLE);
            if (mPresenter==null){

            }
            mPresenter.onContinue();
        }
    }
}
