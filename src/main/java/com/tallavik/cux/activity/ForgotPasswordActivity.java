/*
 * Asks for an email address and requests a password reset for it through ForgotPasswordPresenter.
 * The send button is enabled only while the field matches the platform email pattern, and this is
 * rechecked after every edit and on each resume. A click hands control to the presenter. getEmail
 * and the toast and snackbar callbacks are the view methods it can call back.
 */
package com.tallavik.cux.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.presenter.ForgotPasswordPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.ForgotPasswordView;

/**
 * This class is for resetting password.
 * <p>
 * A UI to ask the user's email id and request a password reset mail for it.
 */
public class ForgotPasswordActivity extends BaseActivity implements ForgotPasswordView
{

    public static final String TAG = ForgotPasswordActivity.class.getSimpleName();
    EditText mEmailEditText;
    CuxV2AccentedButton mResentEmailButton;
    ForgotPasswordPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_v3_forget_password);
        mPresenter = new ForgotPasswordPresenter(this, this);

        mResentEmailButton = (CuxV2AccentedButton) findViewById(R.id
                .btn_send_activity_forgot_password);

        mEmailEditText = (EditText) findViewById(R.id
                .et_email_activity_forgot_password);
        mEmailEditText.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
            }

            public void afterTextChanged(Editable s)
            {
                checkEmail();
            }
        });

        // An "email" extra prefills the field. setText fires afterTextChanged, so the button state
        // follows the prefilled value, and selectAll lets typing replace it.
        if (getIntent().hasExtra("email"))
        {
            String emailString = getIntent().getStringExtra("email");
            mEmailEditText.setText(emailString);
            mEmailEditText.selectAll();
        }

        mResentEmailButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mPresenter.onSendReminderMail();
            }
        });

        View cancelButton = findViewById(R.id.tv_forgot_password_cancel);
        // The cancel view may be absent from the layout, hence the null check; when present it
        // acts like back.
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
        setLoginRequired(false);
        showBackButton();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Rechecks on resume so the button state matches the field text whenever the screen
        // returns.
        checkEmail();
    }

    @Override
    protected Presenter getPresenter()
    {
        return mPresenter;
    }

    @Override
    protected void onLoggedOut()
    {

    }

    @Override
    public String getEmail()
    {
        return mEmailEditText.getText().toString();
    }

    @Override
    public void resetLinkSent()
    {
        Toast.makeText(ForgotPasswordActivity.this, R.string.cux_forget_password_toast_text_sent_activity_forgot_password, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void userNotFound()
    {
        Toast.makeText(ForgotPasswordActivity.this, R.string.cux_v7_user_not_found, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void resetLinkFailed()
    {
        Toast.makeText(ForgotPasswordActivity.this, R.string.cux_forget_password_toast_text_error_send_activity_forgot_password, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void noNetwork()
    {
        Utils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));

    }

    @Override
    public void onEmailInvalid()
    {
    }

    /**
     * Lets the presenter set the button state directly; the next edit or resume runs checkEmail
     * and overrides it.
     */
    @Override
    public void enableSendEmailButton(boolean enable)
    {
        mResentEmailButton.setEnabled(enable);
    }

    /**
     * Empty text fails Patterns.EMAIL_ADDRESS, so an empty field leaves the button disabled. The
     * pattern also needs a dotted domain after the @, so text like name@host fails.
     */
    private void checkEmail()
    {
        mResentEmailButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText().toString()).matches());
    }
}
