/*
 * Validates and submits user feedback, and reports the outcome through the FeedbackView and
 * toasts. validateFeedback toggles the submit button. submitFeedback checks the description and
 * connectivity, then starts SubmitFeedbackAsyncTask on the thread pool. The task's result decides
 * between success (toast and finish), the no-network view and an error toast. UI updates are
 * skipped once the activity is finishing or destroyed.
 */
package com.tallavik.cux.presenter;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tallavik.android.synapsesdk.Feedback;
import com.tallavik.cux.R;
import com.tallavik.cux.custom.RazerToast;
import com.tallavik.cux.model.AndroidConnectivityModel;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.view.FeedbackView;

import java.io.IOException;

public class FeedbackPresenter extends Presenter<FeedbackView> {

    private SynapseAuthenticationModel mAuthModel;
    private AndroidConnectivityModel mConnectivityModel = new AndroidConnectivityModel(mContext);

    public FeedbackPresenter(Activity context, FeedbackView view) {
        super(context, view);
        mAuthModel = ModelCache.getInstance(context).getAuthenticationModel();
    }

    /**
     * The button is enabled only for a non-empty description together with an ID other than -1.
     * For example, text with ID -1 keeps it disabled.
     */
    public void validateFeedback(String feedbackDescription, int ID) {
        if (feedbackDescription.length() > 0 && ID != -1) {
            mView.enableSubmitButton();
        } else {
            mView.disableSubmitButton();
        }

    }

    /**
     * The return value is always 1, whatever happens. The real outcome arrives later through the
     * view or a toast. An empty or null description only shows a toast, and the network is not
     * checked.
     */
    public Long submitFeedback(Feedback.Category category, String title, String description, boolean includelogs) {
        if (!TextUtils.isEmpty(description)) {
            if (mConnectivityModel.isNetworkConnected()) {
                mView.showProgressBar();
                SubmitFeedbackAsyncTask submitFeedbackAsyncTask =
                        new SubmitFeedbackAsyncTask(category, title, description, includelogs);
                submitFeedbackAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mView.noNetwork();
            }
        } else {
            new RazerToast(mContext,
                    mContext.getString(R.string.cux_feedback_description_should_not_be_empty),
                    0).show();
        }
        return new Long(1);
    }

    private class SubmitFeedbackAsyncTask extends AsyncTask<Void, Long, Object> {

        Feedback.Category mCategory;
        String mTitle;
        String mDescription;
        private boolean mincludeLogs;

        SubmitFeedbackAsyncTask(Feedback.Category category, String title, String description, boolean includelogs) {
            mCategory = category;
            mTitle = title;
            mDescription = description;
            mincludeLogs = includelogs;
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object object = null;
            try {
                // A null result means success in onPostExecute. Only IOException is caught and
                // turned into a result.
                object = mAuthModel.submitFeedback(mCategory, mTitle, mDescription, mincludeLogs);
            } catch (IOException e) {
                object = e;
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            Activity activity = (Activity) mContext;
            // The task can finish after the user leaves the screen, so this check avoids touching
            // a finishing or destroyed activity.
            if (null != activity && !activity.isFinishing() && !activity.isDestroyed()) {
                mView.hideProgressBar();
                if (object == null) {
                    String successString = mContext.getString(R.string.cux_feedback_thank_you_your_feedback_has_been_submitted);
                    new RazerToast(mContext, successString, 0).show();
                    activity.finish();
                } else {
                    // A network failure routes to the no-network view. Any other non-null result
                    // is cast to String and shown as the error text.
                    if (object instanceof IOException) {
                        // Take user to No Network Activity
                        mView.noNetwork();
                    } else {
                        // Show toast with error message
                        new RazerToast(mContext, (String) object, 0).show();
                    }
                }
            }
        }
    }
}
