/*
 * Runs two independent requests for the account recovery screen, a recovery email and an SMS
 * resend, each on the AsyncTask thread pool. Each task catches any exception and returns it as its
 * result. onPostExecute first hides that request's progress indicator, then chooses between the
 * view's error and success callbacks by the result's type.
 */
package com.tallavik.cux.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.tallavik.cux.R;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.view.RecoverTFAView;

import java.io.IOException;

public class RecoverTFAPresenter extends Presenter<RecoverTFAView> {

    public RecoverTFAPresenter(Context context, RecoverTFAView view) {
        super(context, view);
    }

    /**
     * Any result that isn't an exception, null included, counts as a sent email.
     */
    public void sendRecoveryEmail(String email) {
        new AsyncTask<String, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.sendEmailShowProgress();
            }

            @Override
            protected Object doInBackground(String... strings) {
                Object ret;
                try {
                    ret = ModelCache.getInstance(mContext).getAuthenticationModel().sendRecoveryEmail(strings[0]);
                } catch (Exception e){
                    e.printStackTrace();
                    ret = e;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                mView.sendEmailHideProgress();
                if(o instanceof Exception) {
                    mView.error(((Exception) o).getMessage());
                } else {
                    mView.sendEmailSuccessful();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
    }

    /**
     * Sends the transaction id with the same "tfa-login" purpose as the 2FA input screen. An
     * IOException becomes the localized disconnected message instead of the exception text. Any
     * other result is cast to String and passed to the view as the new id.
     */
    public void resendSMS(String transactionID) {
        new AsyncTask<String,String, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.resendSMSShowProgress();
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
                mView.resendSMSHideProgress();

                if(o instanceof Exception) {
                    if(o instanceof IOException) {
                        mView.error(mContext.getString(R.string.cux_toast_text_error_network_disconnected));
                    } else {
                        mView.error(((Exception)o).getMessage());
                    }
                } else {
                    mView.resendSMSSuccessful((String) o);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, transactionID);
    }

}
