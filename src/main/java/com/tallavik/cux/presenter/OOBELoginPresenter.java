/*
 * Presenter for the email and password login step, which validates the fields on the view and then
 * runs the sign-in on a background AsyncTask. loginStart gathers the credentials, the device's
 * ANDROID_ID and two consent tokens, logs in through the cached authentication model, optionally
 * links an account, and saves the credential. The task hands back either the save result or the
 * thrown exception, and onPostExecute maps that object to a view callback. The same mView is cast
 * to several view interfaces, so the attached view must implement all of them. onTOSAccepted
 * re-enters loginStart once terms are accepted.
 */
package com.tallavik.cux.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.synapsesdk.AuthenticationException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.Requires2FaException;
import com.tallavik.android.synapsesdk.RequiresTOSException;
import com.tallavik.android.synapsesdk.cop.Token;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.android.synapsesdk.models.Data;
import com.tallavik.cux.R;
import com.tallavik.cux.model.ConflictWithAccountManagerStorageException;
import com.tallavik.cux.model.CredentialsModel;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationConfig;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.view.OOBEEmailPasswordView;
import com.tallavik.cux.view.OOBEView;
import com.tallavik.cux.view.OOBEiLoginView;

import java.io.IOException;
import java.util.Locale;

public class OOBELoginPresenter extends OOBECommonPresenter {

    private OOBEEmailPasswordView getEmailPasswordView() {
        return (OOBEEmailPasswordView) mView;
    }

    private OOBEiLoginView getLoginView() {
        return (OOBEiLoginView) mView;
    }

    /**
     * Fails fast when the terms view handles terms automatically but the context is not an
     * Activity, because onPostExecute later casts mContext to Activity to start the terms flow.
     */
    public OOBELoginPresenter(Context context, OOBEView view) {
        super(context, view);
        if (getTOSCommonView() != null) {
            if (getTOSCommonView().handleTosAutomatically()) {
                if (!(context instanceof Activity)) {
                    throw new RuntimeException("Should context should be an activity if you want to automatically handle TOS");
                }
            }
        }
    }

    @Override
    public void onTOSAccepted() {
        // Retries the whole login, re-reading the fields and tokens from the view.
        loginStart();
    }

    /**
     * Both checks must pass; an empty or null string is rejected before CredentialsModel is
     * consulted.
     */
    public boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && CredentialsModel.ValidateEmail(email);
    }

    public boolean isEmailValid() {
        return getEmailPasswordView() != null && isEmailValid(getEmailPasswordView().getEmail());
    }

    public boolean isPasswordValid(String password) {
        return !TextUtils.isEmpty(password) && CredentialsModel.ValidatePassword(password);
    }

    public boolean isPasswordvalid() {
        return getEmailPasswordView() != null && isPasswordValid(getEmailPasswordView().getPassword());
    }

    public boolean checkFieldsIfReady() {
        if (getEmailPasswordView() == null) return false;

        // Both fields are checked without short-circuiting, so when email and password are both
        // bad, both invalid callbacks fire in one call.
        boolean valid = true;
        if (!isEmailValid()) {
            valid = false;
            getEmailPasswordView().onEmailInvalid();
        }
        if (!isPasswordvalid()) {
            valid = false;
            getEmailPasswordView().onPasswordInvalid();
        }

        return valid;
    }

    public boolean loginStart() {
        if (checkFieldsIfReady()) {
            // Everything the task needs is read here on the UI thread and captured as finals, so
            // the background thread never touches the view.
            final String linkKEY = getLoginView().getSSILinkKey();
            final String email = getEmailPasswordView().getEmail();
            final String password = getEmailPasswordView().getPassword();
            final String machineID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            // This check comes after the field reads, so a missing terms view only logs and
            // returns false without starting a task.
            if (getTOSCommonView() == null) {
                Log.e("developer_error", "cannot call this method without an attached view or from input presenter");
                return false;
            }

            final String stageGdprToken;
            // With automatic handling, the tokens come from inherited fields filled by the terms
            // flow; otherwise the view supplies them.
            if (getTOSCommonView().handleTosAutomatically()) {
                stageGdprToken = mReadToken;
            } else {
                stageGdprToken = getTOSCommonView().getTosReadToken();
            }

            final String prodGdprToken;
            if (getTOSCommonView().handleTosAutomatically()) {
                prodGdprToken = mConsentToken;
            } else {
                prodGdprToken = getTOSCommonView().getTosConsentToken();
            }

            // The start time and the task are stored in inherited fields before execution begins.
            lastSigninExecute = System.currentTimeMillis();

            lastTask = new AsyncTask<String, String, Object>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (getLoginView() != null) {
                        getLoginView().onLoginStart();
                    }
                }
                @Override
                protected Object doInBackground(String... strings) {
                    try {
                        SynapseAuthenticationModel authenticationModel = ModelCache.getInstance(mContext).getAuthenticationModel();
                        Pair<SynapseAuthenticationModel.Status, Data> dataPair = authenticationModel.LoginWithEmail(
                                strings[0],
                                strings[1],
                                strings[2],
                                strings[3],
                                strings[4]);
                        AuthData authData = (AuthData) dataPair.second;

                        // Account linking runs only when the view supplied a link key, and it
                        // needs the decrypted OAuth access token from the login response.
                        if (linkKEY != null) {
                            Token accessToken = authenticationModel.decryptOauth(authData.getOAuthCredentials());
                            authenticationModel.linkAccount(linkKEY,
                                    accessToken.accessToken,
                                    authData.getUuid(),
                                    SynapseAuthenticationConfig.APP_CLIENT_ID,
                                    null);
                        }

                        return getAndSaveUserCredential(authData);
                    } catch (Exception e) {
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // Results that arrive after cancellation, or when the UI cannot accept
                    // changes, are dropped without any callback.
                    if (isCancelled() || !canActivityAcceptUIChanges()) {
                        return;
                    }


                    // Any Boolean counts as success whatever its value; a result that is neither a
                    // Boolean nor an Exception triggers no callback.
                    if (o instanceof Boolean) {
                        getLoginView().onLoginSuccess();
                    } else if (o instanceof Exception) {

                        if (o instanceof ConflictWithAccountManagerStorageException) {
                            getLoginView().onLoginFailedGeneral(
                                    mContext.getString(
                                            R.string.cux_toast_login_unable_to_access_authenticator,
                                            getAuthenticatorPackageLabel()));
                        } else if (o instanceof Requires2FaException) {
                            getTFACommonView().onTFARequired((Requires2FaException) o);
                        } else if (o instanceof IOException) {
                            getCommonView().onNoNetwork();
                        } else if (o instanceof RequiresTOSException) {
                            // Automatic handling launches the terms flow on the Activity that the
                            // constructor check guaranteed; otherwise the view is asked to show
                            // terms.
                            if (getTOSCommonView().handleTosAutomatically()) {
                                Activity activity = (Activity) mContext;
                                startTOSFlow(activity);
                            } else {
                                getTOSCommonView().onShowTos(null);
                            }
                        } else if (!(o instanceof AuthenticationException)
                                && !(o instanceof NotLoggedInException)
                                && !(o instanceof InvalidTokenException)) {
                            getLoginView().onLoginFailedGeneral(((Exception) o).getMessage());
                        } else if (o instanceof AuthenticationException) {
                            // The message is lowercased with Locale.ROOT before matching, so the
                            // result does not depend on the device locale.
                            String msg = ((AuthenticationException) o).getMessage().toLowerCase(Locale.ROOT);
                            // Several phrases may match and fire several callbacks; only when none
                            // matches does the raw message fall through to the general failure.
                            boolean noMatch = true;
                            if (msg.contains("banned for consecutive")){
                                noMatch = false;
                                getLoginView().onLoginFailureTemporarilyBanned();
                            }

                            if ("ınvalid login, please check login ıd and password".equalsIgnoreCase(msg)) {
                                noMatch = false;
                                getLoginView().onLoginFailureInvalidCredentials();
                            }

                            if (msg.contains("invalid email")) {
                                noMatch = false;
                                getEmailPasswordView().onEmailInvalid();
                            }

                            if (noMatch)
                                getLoginView().onLoginFailedGeneral(((AuthenticationException) o).getMessage());
                        } else {
                            // Only NotLoggedInException and InvalidTokenException reach this
                            // branch, and both are shown as a general failure.
                            getLoginView().onLoginFailedGeneral(((Exception) o).getMessage());
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password, machineID, stageGdprToken, prodGdprToken);

            return true;
        } else {
            return false;
        }
    }
}
