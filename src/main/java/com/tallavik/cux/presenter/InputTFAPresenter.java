/*
 * Submits a two-factor code as either an SMS code or an authenticator code, each on a fresh
 * AsyncTask run on the thread-pool executor. Both paths show progress, call the matching login
 * method on the cached authentication model in the background, and turn each caught exception into
 * a message string. Back on the main thread, a String result goes to the view's error callback and
 * an AuthData result goes to success, then progress is hidden. When the server asks for 2FA again,
 * the new ids from the exception are handed to the view for the next attempt.
 */
package com.tallavik.cux.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.tallavik.android.synapsesdk.AuthenticationException;
import com.tallavik.android.synapsesdk.LoginIDNotVerifiedException;
import com.tallavik.android.synapsesdk.Requires2FaException;
import com.tallavik.android.synapsesdk.models.AuthData;
import com.tallavik.cux.R;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.view.InputTFAView;

import java.io.IOException;

public class InputTFAPresenter extends Presenter<InputTFAView>
{
    public InputTFAPresenter(Context context, InputTFAView view)
    {
        super(context, view);
    }

    @SuppressLint("StaticFieldLeak")
    public void veririfyWithSMS(final boolean magicCode, String code, String transsactionID,
                                String machineID, @Nullable final String optionalAuthid) {
        // The code, transaction id and machine id travel as params[0], params[1] and params[2].
        // magicCode and optionalAuthid are captured as finals instead.
        new AsyncTask<String, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.showProgress();
            }

            @Override
            protected Object doInBackground(String... params) {
                // If Login2FASMS returns null, the result stays null, and onPostExecute then only
                // hides progress.
                Object result = null;
                try {
                    result = ModelCache.getInstance(mContext).getAuthenticationModel().Login2FASMS(magicCode, params[0], params[1], params[2], optionalAuthid);
                } catch (LoginIDNotVerifiedException e) {
                    e.printStackTrace();
                    result = e.getMessage();
                } catch (Requires2FaException e) {
                    // A Requires2FaException means the code was rejected. Both the new transaction
                    // id and the new auth id are stored on the view from this background thread,
                    // and the user sees the wrong-code string.
                    mView.setNewTransactionId(e.getTransactionId());
                    mView.setNewAuthId(e.getAuthId());
                    result = mContext.getString(R.string.cux_wrong_code);
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                    result = e.getMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = e.getMessage();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                // The guard passes when the view is not an Activity or its Activity is not
                // finishing. A finishing Activity gets no callback at all, not even hideProgress.
                if (mView == null || !(mView instanceof Activity) || !((Activity) mView).isFinishing()) {
                    // A result that is neither a String nor AuthData triggers no error or success
                    // call, only hideProgress.
                    if (obj != null && obj instanceof String) {
                        mView.error((String) obj);
                    } else if (obj != null && obj instanceof AuthData) {
                        mView.success((AuthData) obj);
                    }
                    mView.hideProgress();
                }
            }
        }
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        code, transsactionID, machineID);
    }

    @SuppressLint("StaticFieldLeak")
    public void verifyWithAuthenticator(final boolean magicCode, String code, String authID,
                                        String machineId, @Nullable final String transactionId) 
    {
        // Here the params are the code, authID and machineId, while transactionId is captured from
        // the enclosing call.
        new AsyncTask<String, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.showProgress();
            }

            @Override
            protected Object doInBackground(String... params) {
                Object result = null;
                try {
                    result = ModelCache.getInstance(mContext).getAuthenticationModel().Login2FAAuthenticator(magicCode, params[0], params[1], params[2], transactionId);
                } catch (LoginIDNotVerifiedException e) {
                    e.printStackTrace();
                    result = e.getMessage();
                } catch (Requires2FaException e) {
                    e.printStackTrace();
                    // Unlike the SMS path, only the auth id from the exception is forwarded to the
                    // view, and the transaction id is left unchanged.
                    mView.setNewAuthId(e.getAuthId());
                    result = mContext.getString(R.string.cux_wrong_code);
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                    result = e.getMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = e.getMessage();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                // This is the same guard as the SMS path, so a finishing Activity view receives
                // neither a result nor hideProgress.
                if (mView == null || !(mView instanceof Activity) || !((Activity) mView).isFinishing()) {
                    if (obj != null && obj instanceof String) {
                        mView.error((String) obj);
                    } else if (obj != null && obj instanceof AuthData) {
                        mView.success((AuthData) obj);
                    }
                    mView.hideProgress();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code, authID, machineId);
    }
}
