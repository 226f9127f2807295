/*
 * Screen shown while an account awaits verification. It forwards continue and resend-email taps to
 * a VerifyAccountPresenter and reports resend outcomes as toasts. When logged out it opens the
 * landing page instead, and back press is ignored so the screen cannot be left that way.
 */
package com.tallavik.cux.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.presenter.VerifyAccountPresenter;
import com.tallavik.cux.view.VerifyAccountView;

public class VerifyAccountActivity extends BaseActivity implements VerifyAccountView {
    private static final String TAG = VerifyAccountActivity.class.getSimpleName();
    private VerifyAccountPresenter mPresenter;

    @Override
    public Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that getPresenter already returns it while the base
        // class initialises.
        mPresenter = new VerifyAccountPresenter(this, this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cux_activity_verify_account);

        findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onContinue();
            }
        });

        findViewById(R.id.resend_email_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onResendEmail();
            }
        });
    }

    @Override
    protected void onLoggedOut() {
        // Builds the landing page intent from this activity's intent and starts it, then closes
        // this screen.
        Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());
        startActivity(IntentFactory.CreateStartIntent(this, landingPageIntent, true, true));
        finish();
    }

    @Override
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    public void verificationResendFailed(SynapseAuthenticationModel.Status status) {

        Log.v(TAG, "verificationResendFailed: " + status);
        // The status message is used unless there is no network, which maps to a network error
        // text. An empty message falls back to a generic failure text.
        String message = status.message;
        switch (status.code) {
            case NO_NETWORK:
                message = getResources().getString(R.string.cux_toast_text_error_network_disconnected);
                break;
        }
        if (message.isEmpty()) {
            message = getResources().getString(R.string.cux_toast_text_error_send_activity_verify_account);
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String emailToResend() {
        return null;
    }

    @Override
    public void verificationResent() {
        Log.v(TAG, "verificationResent");
        Toast.makeText(this, R.string.cux_toast_text_sent_activity_verify_account, Toast.LENGTH_SHORT).show();
    }
}
