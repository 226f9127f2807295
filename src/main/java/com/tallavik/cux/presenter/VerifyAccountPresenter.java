/*
 * Drives the account verification screen. Continuing goes to the create-ID screen and carries over
 * the landing page from the incoming intent. Resending the verification email first checks
 * connectivity, then runs AsyncResendEmail off the main thread. That task shows progress, resends
 * to the view's address or to the model's default, and reports the outcome to the view.
 */
package com.tallavik.cux.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.AndroidConnectivityModel;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.view.VerifyAccountView;

import java.util.HashMap;

public class VerifyAccountPresenter extends Presenter<VerifyAccountView>
{
	private static final String TAG = VerifyAccountPresenter.class.getSimpleName();

	private SynapseAuthenticationModel mAuthModel;
	private AndroidConnectivityModel mConnectivityModel;

	public VerifyAccountPresenter(Activity activity, VerifyAccountView verifyAccountView)
	{
		super(activity, verifyAccountView);
		mAuthModel = ModelCache.getInstance(mContext).getAuthenticationModel();
		mConnectivityModel = new AndroidConnectivityModel(mContext);
	}

	public void onContinue()
	{
		HashMap<String, Object> params = new HashMap<>();

		// mContext is cast to Activity, which holds because the constructor takes an Activity; the
		// landing page from its intent is forwarded.
		Intent prev = ((Activity)mContext).getIntent();
		Intent landingPageIntent = IntentFactory.getLandingPageIntent(prev);
		Intent intent = IntentFactory.CreateRazerIdIntent(mContext, landingPageIntent);
		mContext.startActivity(intent);
		finishActivity();
	}

	public void onResendEmail()
	{
		if (!mConnectivityModel.isNetworkConnected())
		{
			mView.verificationResendFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK, ""));
		}
		else
		{
			// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
			// queueing on the serial default; the argument 1 is not read.
			new AsyncResendEmail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
		}
	}

	private class AsyncResendEmail extends AsyncTask<Integer, Void, SynapseAuthenticationModel.Status>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mView.showProgress(0, 0, false);
		}

		@Override
		protected SynapseAuthenticationModel.Status doInBackground(Integer... params)
		{
			// A null address from the view selects the model's no-argument resend; otherwise that
			// address is used.
			if (mView.emailToResend() == null)
				return mAuthModel.ResendVerificationEmail();
			else
				return mAuthModel.ResendVerificationEmail(mView.emailToResend());
		}

		@Override
		protected void onPostExecute(SynapseAuthenticationModel.Status result)
		{
			mView.hideProgress();

			// Any code other than OK is passed to the view unchanged as a failure.
			if (result.code == SynapseAuthenticationModel.Code.OK)
				mView.verificationResent();
			else
				mView.verificationResendFailed(result);
		}

	}

}
