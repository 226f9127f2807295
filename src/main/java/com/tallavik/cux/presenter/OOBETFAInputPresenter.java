/*
 * Drives the two-factor code entry screen of a login flow. The constructor copies the ids from the
 * Requires2FaException that started this step. startTFA or startTFABackupCode sends the typed code
 * on a background AsyncTask, and consumeTFAResult turns the outcome into OOBEiTFAInputView
 * callbacks. toggleMethod switches between the primary method and the other one, which changes
 * both the model call and the id sent with it; resendSMS replaces the stored transaction ids with
 * the one returned. A successful login keeps the user id, session token and OTP token that
 * generaateBackupCodes needs, so that method may only run after a successful code submission.
 */
package com.tallavik.cux.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.InvalidAccessTokenException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.Requires2FaException;
import com.tallavik.android.synapsesdk.cop.Token;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.R;
import com.tallavik.cux.model.ConflictWithAccountManagerStorageException;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationConfig;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.view.OOBEView;
import com.tallavik.cux.view.OOBEiTFAInputView;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class OOBETFAInputPresenter extends OOBECommonPresenter {

    /**
     * Casts the shared view to the 2FA input view; the presenter must be built with a view of that
     * type, or every callback below throws ClassCastException.
     */
    private OOBEiTFAInputView getTFAInputView() {
        return (OOBEiTFAInputView) mView;
    }

    /**
     * startTFA reads this flag inside its background work, and resendSMS reads it when it launches
     * its task, so a toggle affects whichever of those runs next.
     */
    public void toggleMethod() {
        isAlternativeMethod = !isAlternativeMethod;
    }

    /**
     * Every id used by later calls comes from the exception thrown by the first login step;
     * startTFA treats a type of 0 as SMS being the primary method.
     */
    public OOBETFAInputPresenter(Context context, OOBEView view, Requires2FaException e2fa) {
        super(context, view);
        mAuthId = e2fa.getAuthId();
        mTransactionid = e2fa.getTransactionId();
        mAuthGeneratedId = e2fa.getAuthGenerateId();
        mpPhoneGeneratedId = e2fa.getPhoneGeneratedId();
        mMethodType = e2fa.type;
        remainingBackCodes = e2fa.getRemainingCodes();
    }

    boolean isAlternativeMethod = false;
    /**
     * Volatile because worker threads read these and write mTransactionid after a fresh 2FA
     * challenge, while the main thread rewrites two of them after a resend.
     */
    private volatile String mAuthId;
    private volatile String mTransactionid;
    private volatile String mAuthGeneratedId;
    private volatile String mpPhoneGeneratedId;
    private int mMethodType;
    /**
     * A backup-code login is taken to use one code, so the success path compares
     * remainingBackCodes - 1 against 5.
     */
    int remainingBackCodes;

    /**
     * Reads the code and optional link key on the calling thread before the task starts, so later
     * edits in the view don't change this submission. An empty code throws RuntimeException
     * instead of starting a task; otherwise it always returns true.
     */
    private boolean startTFA(final boolean backupCode, final boolean isSMS) {
        final String code = getTFAInputView().getCode();
        if(TextUtils.isEmpty(code)) {
            throw new RuntimeException("getCode()");
        }
        final String linkKey = getTFAInputView().getLinkKey();

        // The background work never throws: it returns the OTP token string on success or the
        // caught exception, so onPostExecute can act on the result's type.
        lastTask = new AsyncTask<String, String, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getTFAInputView().onTFALoginStart();
            }

            @Override
            protected Object doInBackground(String... strings) {
                final String androidId = android.provider.Settings.Secure.getString(
                        mContext.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                SynapseAuthenticationModel model = ModelCache.getInstance(mContext).getAuthenticationModel();
                try {
                    AuthData authData;
                    // There are four routes. Primary SMS sends mTransactionid with mAuthId, and
                    // the primary authenticator sends mAuthId with mTransactionid. The alternative
                    // to SMS is the authenticator with mAuthGeneratedId, and the alternative to
                    // the authenticator is SMS with mpPhoneGeneratedId; both alternative calls
                    // pass null as the last argument.
                    if(isAlternativeMethod) {
                        // the alternative is the other method than the primary one
                        if(isSMS) {
                            authData = model.Login2FAAuthenticator(backupCode, strings[0], mAuthGeneratedId, androidId, null);
                        } else {
                            authData = model.Login2FASMS(backupCode, strings[0], mpPhoneGeneratedId, androidId, null);
                        }
                    } else {
                        if(isSMS) {
                            // A new 2FA challenge on this route is reported as an invalid token.
                            // Its transaction id is kept so the next attempt uses the new
                            // transaction.
                            try {
                                authData = model.Login2FASMS(backupCode, strings[0], mTransactionid, androidId, mAuthId);
                            } catch (Requires2FaException re2fa) {
                                mTransactionid = re2fa.getTransactionId();
                                throw new InvalidTokenException();
                            }
                        } else {
                            authData = model.Login2FAAuthenticator(backupCode, strings[0], mAuthId, androidId, mTransactionid);
                        }
                    }
                    // A null result counts as a rejected code.
                    if(authData == null)
                        throw new InvalidTokenException();

                    // Linking uses the decrypted access token and runs before credentials are
                    // saved, so a linking failure ends the login before anything is stored.
                    Token token = model.decryptOauth(authData.getOAuthCredentials());
                    if(!TextUtils.isEmpty(linkKey)) {
                        model.linkAccount(linkKey, token.accessToken, authData.getUuid(), SynapseAuthenticationConfig.APP_CLIENT_ID, null);
                    }

                    // A storage failure becomes its own exception so consumeTFAResult can show the
                    // authenticator-specific message.
                    if(!getAndSaveUserCredential(authData)) {
                        throw new ConflictWithAccountManagerStorageException();
                    }

                    // These are written only after linking and saving both succeeded;
                    // generaateBackupCodes checks them.
                    mLastUUID = authData.getUuid();
                    mLastTotp = authData.getOTPToken();
                    mLastCopToken = authData.getSessionToken();

                    return authData.getOTPToken();
                } catch (Exception e) {
                    return e;
                }

            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Results that arrive after cancellation, or when the Activity can't take UI
                // changes, are dropped. A non-null return means consumeTFAResult didn't handle the
                // result; if it is an exception, its message is shown as a general failure.
                if(!isCancelled() && canActivityAcceptUIChanges()) {
                    Object unhandled = consumeTFAResult(backupCode, o);
                    if(unhandled instanceof Exception) {
                        getTFAInputView().onTFAFailedGeneral(((Exception) unhandled).getMessage());
                    }
                }
            }
        }.execute(code);
        return true;
    }

    public boolean startTFABackupCode() {
        // Same submission, flagged as a backup code both for the model call and for the low-codes
        // check in consumeTFAResult.
        return startTFA(true, mMethodType == 0);
    }

    /**
     * Returns null once a known result has been sent to the view, or returns the result unchanged
     * when no branch matches; the first matching branch wins. Example: a backup-code success with
     * remainingBackCodes 6 gives 5, which is at most 5, so the low-codes callback receives 5; with
     * 7 it gives 6 and the plain success callback runs.
     */
    protected Object consumeTFAResult(boolean isBackupCode, Object result) {
        if(result instanceof CopException
                || result instanceof InvalidTokenException
                || result instanceof InvalidAccessTokenException
                || result instanceof GeneralSecurityException
                || result instanceof NotLoggedInException
                || result instanceof InterruptedException) {
            Exception exx = (Exception) result;
            getTFAInputView().onTFAFailedGeneral(exx.getMessage());
            result = null;
        } else if(result instanceof Requires2FaException) {
            getTFAInputView().onTFAFailedInvalidCode();
            result = null;
        } else if(result instanceof IOException) {
            getTOSCommonView().onNoNetwork();
            result = null;
        } else if(result instanceof ConflictWithAccountManagerStorageException) {
            getTFAInputView().onTFAFailedGeneral(mContext.getString(R.string.cux_toast_login_unable_to_access_authenticator, getAuthenticatorPackageLabel()));
            result = null;
        } else if(result instanceof String) {
            if(isBackupCode && (remainingBackCodes - 1 <= 5))
                getTFAInputView().onTFALoginSuccessButLowBackupCodes((String)result, remainingBackCodes - 1);
            else
                getTFAInputView().onTFALoginSuccess((String)result);
            result = null;
        }

        return result;
    }

    public boolean startTFA() {
        return startTFA(false, mMethodType == 0);
    }

    @Override
    void onTOSAccepted() {

    }

    /**
     * Sends mpPhoneGeneratedId when the alternative method is active and mTransactionid otherwise.
     * It runs on the thread pool, so it isn't queued behind a submission started with execute().
     */
    public void resendSMS() {
        lastTask = new AsyncTask<String,String, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getTFAInputView().onTFAResendStart();
            }

            @Override
            protected Object doInBackground(String... params) {
                Object ret;
                try {
                    ret = ModelCache.getInstance(mContext).getAuthenticationModel().resend2FA(params[0],"tfa-login");
                } catch (Exception e){
                    e.printStackTrace();
                    ret = e;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Skips UI updates after cancellation or while the Activity is finishing; a
                // context that isn't an Activity always passes the finishing check.
                if(!isCancelled()
                        && (!(mContext instanceof Activity) || !((Activity)mContext).isFinishing())) {
                    getTFAInputView().onTFAResendEnd();
                    if(o instanceof Exception) {
                        if(o instanceof IOException) {
                            getTFAInputView().onNoNetwork();
                        } else {
                            getTFAInputView().onTFAFailedGeneral(((Exception)o).getMessage());
                        }
                    } else if(o instanceof String) {
                        // The returned id replaces both stored ids, so the next submission on
                        // either SMS route uses the new transaction.
                        mTransactionid = mpPhoneGeneratedId = (String) o;
                        getTFAInputView().onTFAResendSMSSuccess();
                    }
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isAlternativeMethod ? mpPhoneGeneratedId : mTransactionid);
    }

    private volatile String mLastUUID;
    private volatile String mLastCopToken;
    private volatile String mLastTotp;

    /**
     * Precondition: a successful startTFA must have set all three values, otherwise this throws at
     * once. The values go to the task as user id, session token and OTP token, in that order.
     */
    public void generaateBackupCodes() {
        if(TextUtils.isEmpty(mLastUUID) || TextUtils.isEmpty(mLastCopToken) || TextUtils.isEmpty(mLastTotp)) {
            throw new RuntimeException("Dev error: Cannot call this method before logging in using TFA.");
        }

        new AsyncTask<String, String, Object>(){
            @Override
            protected Object doInBackground(String... params) {
                Object ret;
                try {
                    ret = ModelCache.getInstance(mContext)
                            .getAuthenticationModel()
                            .generateBackupCodes(params[0], params[1], params[2]);
                } catch (Exception e){
                    e.printStackTrace();
                    ret = e;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if(!isCancelled() && canActivityAcceptUIChanges()) {
                    if(o instanceof Exception) {
                        getTFAInputView().onTFAFailedGeneral(((Exception)o).getMessage());
                    } else if(o instanceof List) {
                        getTFAInputView().onTFAGenerateNewBackCodesSuccess((ArrayList<String>) o);
                    }
                }

            }
        }.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                mLastUUID,
                mLastCopToken,
                mLastTotp);
    }

}
