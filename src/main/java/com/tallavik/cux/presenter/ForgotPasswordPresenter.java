/*
 * Drives the forgot-password screen. A request disables the send button, shows a progress dialog
 * and starts a reset task for the view's email, registered through the base presenter. The task
 * calls the authentication model off the main thread. On completion it re-enables the button,
 * hides progress and maps the returned status to exactly one view callback.
 */
package com.tallavik.cux.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import com.tallavik.cux.R;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.view.ForgotPasswordView;

public class ForgotPasswordPresenter extends Presenter<ForgotPasswordView>
{
    final private static String TAG = ForgotPasswordPresenter.class.getSimpleName();
    private SynapseAuthenticationModel mAuthModel;

    public ForgotPasswordPresenter(Activity context, ForgotPasswordView view)
    {
        super(context, view);
        // The model is fetched once from the ModelCache at construction, and the inner task reads
        // this same field.
        mAuthModel = ModelCache.getInstance(mContext).getAuthenticationModel();
    }

    @SuppressLint("StaticFieldLeak")
    public void onSendReminderMail()
    {
        // The button stays disabled until onPostExecute turns it back on, whatever the outcome of
        // the request.
        mView.enableSendEmailButton(false);
        mView.showProgress(R.string.cux_generic_label_please_wait, R.string.cux_forget_password_label_sending_reset_email, false);
        ((ResetPasswordAsyncTask) registerAsyncTask(new ResetPasswordAsyncTask(), true)).execute(mView.getEmail());
    }

    // Fully qualified because AsyncTask.Status shadows the custom Status inside the task
    @SuppressLint("StaticFieldLeak")
    private class ResetPasswordAsyncTask extends AsyncTask<String, Void, com.tallavik.cux.custom.Status<SynapseAuthenticationModel.Code>>
    {
        @Override
        protected com.tallavik.cux.custom.Status<SynapseAuthenticationModel.Code> doInBackground(String... strings)
        {
            // Only one argument is ever passed to execute, so strings[0] is the email read from
            // the view when the request was made.
            return mAuthModel.ResetPassword(strings[0]);
        }

        @Override
        protected void onPostExecute(com.tallavik.cux.custom.Status<SynapseAuthenticationModel.Code> code)
        {
            // These run before the status checks, so every outcome, including the fallback failure
            // branch, restores the button and closes the dialog.
            mView.enableSendEmailButton(true);
            mView.hideProgress();

            // Checks run in this order. A message containing "User Not Found" takes precedence over
            // the NO_NETWORK and INVALID_EMAIL codes.
            if (code.status == SynapseAuthenticationModel.Code.OK)
            {
                mView.resetLinkSent();
            }
            else if (code.message != null && code.message.contains("User Not Found"))
            {
                mView.userNotFound();
            }
            else if (code.status == SynapseAuthenticationModel.Code.NO_NETWORK)
            {
                mView.noNetwork();
            }
            else if (code.status == SynapseAuthenticationModel.Code.INVALID_EMAIL)
            {
                mView.onEmailInvalid();
            }
            else
            {
                // Any status other than OK, NO_NETWORK or INVALID_EMAIL, without the not-found
                // message, lands here.
                mView.resetLinkFailed();
            }
        }
    }
}
