/*
 * Lets a signed-in user change their password and, from the same screen, request a password reset
 * link. Every edit to any of the three fields reruns checkPassword, which enables save only when
 * the current and new passwords are at least eight characters and the confirmation equals the new
 * one. Edits to the new password also drive the strength meter inherited from
 * PasswordMeterActivity. Saving goes through ChangePasswordPresenter, with existingPasswordValue
 * and newPasswordValue exposed to it. The reset link goes through ForgotPasswordPresenter, with
 * getEmail exposed to it. The callbacks of both view interfaces share the progress views, and
 * hideProgress clears them all.
 */
package com.tallavik.cux.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nulabinc.zxcvbn.Zxcvbn;
import com.orhanobut.logger.Logger;
import com.tallavik.cux.R;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.PasswordRuleModel;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.ChangePasswordPresenter;
import com.tallavik.cux.presenter.ForgotPasswordPresenter;
import com.tallavik.cux.presenter.OOBECreateAccountPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.ChangePasswordView;
import com.tallavik.cux.view.CreateAccountView;
import com.tallavik.cux.view.ForgotPasswordView;

public class CuxV4EditPassword extends PasswordMeterActivity implements ChangePasswordView, ForgotPasswordView {
    private ToggleButton existingPasswordShow;
    private ChangePasswordPresenter mPresenter;
    private TextView forgetPass;
    private ToggleButton showPassword;
    private View progress;
    private ToggleButton showPassword2;
    private AppCompatEditText existing;
    private Intent redirectIntent;
    private EditText password1;
    private EditText password2;
    private View sendLResetProgress;
    private TextInputLayout existingPasswordHolder;


    /**
     * Watches the new password: it rechecks the save condition and passes the text to the
     * inherited passwordCheck for the strength meter.
     */
    private TextWatcher newPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkPassword();
            passwordCheck(password1.getText().toString());
        }
    };

    /**
     * Watches the confirmation field, where only the save condition needs updating.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkPassword();
        }
    };

    /**
     * A CreateAccountView whose only meaningful answer is getPassword, which returns the
     * new-password text. Every other method does nothing or returns false or null.
     */
    private CreateAccountView mCreateAccountView = new CreateAccountView() {
        @Override
        public boolean isTermsAndConditionsChecked() {
            return false;
        }

        @Override
        public boolean isMarketingOptInChecked() {
            return false;
        }

        @Override
        public void noNetwork() {

        }

        @Override
        public void createAccountFailed(SynapseAuthenticationModel.Status status) {

        }

        @Override
        public void createAccountSuccess() {

        }

        @Override
        public void setTextTerms(SpannableString spannableString) {

        }

        @Override
        public void setTextTermsMovement(MovementMethod linkMovementMethod) {

        }

        @Override
        public void setPasswordRules(PasswordRuleModel[] rules) {

        }

        @Override
        public String getEmail() {
            return null;
        }

        @Override
        public String getPassword() {
            return password1.getText().toString();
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
        public void showProgress(int titleId, int descriptionId, boolean enableCancel) {

        }

        @Override
        public void hideProgress() {

        }

        @Override
        public void close() {

        }
    };


    ForgotPasswordPresenter mPasswordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // passwordChecker, passwordMeter, mStrengthMeterTv and the two meter colours are fields of
        // PasswordMeterActivity, filled in here for its strength meter.
        passwordChecker = new Zxcvbn();
        mPasswordPresenter = new ForgotPasswordPresenter(this, this);
        mPresenter = new ChangePasswordPresenter(this, this);
        setContentView(R.layout.cux_v4_edit_password);
        passwordMeter = findViewById(R.id.passwordMeter);
        forgetPass = (TextView) findViewById(R.id.forgetPass);
        sendLResetProgress = findViewById(R.id.sendLResetProgress);
        // The link hides itself while the request runs, so a second tap cannot send another mail,
        // and the visibility check ignores taps while it is hidden. hideProgress shows it again.
        forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forgetPass.getVisibility() == View.VISIBLE) {
                    forgetPass.setVisibility(View.INVISIBLE);
                    closeKeyboard();
                    sendLResetProgress.setVisibility(View.VISIBLE);
                    mPasswordPresenter.onSendReminderMail();
                }
            }
        });
        existingPasswordHolder = (TextInputLayout) findViewById(R.id.existingPasswordHolder);
        mStrengthMeterTv = (TextView) findViewById(R.id.mStrengthMeterTv);
        showPassword = (ToggleButton) findViewById(R.id.showPassword);
        existingPasswordShow = (ToggleButton) findViewById(R.id.existingPasswordShow);
        showPassword2 = (ToggleButton) findViewById(R.id.showPassword2);

        progress = findViewById(R.id.progress);

        existing = (AppCompatEditText) findViewById(R.id.existingPassword);
        existing.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the red outline set by invalidCurrentPassword as soon as the user edits
                // the current password.
                existingPasswordHolder.setBackground(null);
                checkPassword();
            }
        });
        password1 = (EditText) findViewById(R.id.password1);
        password2 = (EditText) findViewById(R.id.password2);
        password1.addTextChangedListener(newPasswordWatcher);
        password2.addTextChangedListener(mTextWatcher);


        mStrengthMeterColorOrange = getResources().getColor(R.color.create_account_strength_orange);
        mStrengthMeterColorGreen = getResources().getColor(R.color.zesty_green);

        LoginUtils.setupShowHidePassword(password1, showPassword);
        LoginUtils.setupShowHidePassword(existing, existingPasswordShow);
        LoginUtils.setupShowHidePassword(password2, showPassword2);
        showBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks on resume so the save state matches the current text.
        checkPassword();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cux_v4_save_text, menu);

        saveMenuItem = menu.findItem(R.id.action_save);
        // save and saveMenuItem are inherited. Clicks on the action view's text reach
        // hideKeyboardAndSave only while it is enabled, and it starts disabled until checkPassword
        // passes.
        save = (TextView) saveMenuItem.getActionView().findViewById(R.id.saveItem);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isEnabled()) {
                    hideKeyboardAndSave();
                }
            }
        });

        setMenuEnableState(false);
        return true;
    }

    @Override
    public PasswordRuleModel[] getPasswordRules() {
        return OOBECreateAccountPresenter.checkRules(newPasswordValue());
    }

    @Override
    public synchronized void showProgress(int title, int message, boolean cancelable) {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public synchronized void hideProgress() {
        sendLResetProgress.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        forgetPass.setVisibility(View.VISIBLE);
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    protected void onLoggedOut() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = true;
        int id = item.getItemId();
        // Home cancels and closes. The save item is consumed here without action because saving
        // starts from the action view's click listener.
        if (id == android.R.id.home) {
            // respond to menu item
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id != R.id.action_save) {
            return super.onOptionsItemSelected(item);
        }
        return state;
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public String existingPasswordValue() {
        return existing.getText().toString();
    }

    @Override
    public String newPasswordValue() {
        return password1.getText().toString();
    }

    @Override
    public void invalidCurrentPassword() {
        // Outlines the current-password field in red, and the next edit to that field removes the
        // outline.
        existingPasswordHolder.setBackgroundResource(com.tallavik.cux.R.drawable.bg_red_stroke);
    }

    @Override
    public void saved(String email) {
        hideProgress();
        Intent resultData = new Intent();
        resultData.putExtra("newEmail", email);
        setResult(Activity.RESULT_OK, resultData);
        if (redirectIntent != null) {
            try {
                startActivity(redirectIntent);
            } catch (Exception e) {
                Logger.d("come on Mkit user. don't troll me like that. dont report this as a bug. your not using this  feature right");
            }
        }

        finish();

    }

    @Override
    public void onEmailInvalid() {

    }

    @Override
    public void onError(String t) {
        hideProgress();
        Snackbar.make(findViewById(android.R.id.content), t, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void unauthorized() {
        onLoggedOut();
    }

    @Override
    public String getEmail() {
        return ModelCache.getInstance(this)
                .getAuthenticationModel()
                .getCachedUserData().GetPrimaryEmail().Login;
    }

    @Override
    public void resetLinkSent() {
        Snackbar.make(findViewById(android.R.id.content), R.string.cux_forget_password_toast_text_sent_activity_forgot_password,
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void userNotFound() {
        Snackbar.make(findViewById(android.R.id.content), R.string.cux_v7_user_not_found,
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void resetLinkFailed() {
        Snackbar.make(findViewById(android.R.id.content),
                R.string.cux_forget_password_toast_text_error_send_activity_forgot_password,
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void noNetwork() {
        Utils.createNoNetworkSnackbarAndShow(this,
                findViewById(android.R.id.content));
        hideProgress();
    }

    @Override
    public void enableSendEmailButton(boolean isValid) {

    }

    InputMethodManager imm;

    private void closeKeyboard() {
        // The input method manager is looked up once and kept. The keyboard is then hidden for the
        // window of each of the three fields.
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        imm.hideSoftInputFromWindow(password1.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(password2.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(existing.getWindowToken(), 0);
    }

    private void hideKeyboardAndSave() {
        closeKeyboard();
        mPresenter.save();
    }

    private void checkPassword() {
        // Example: a current password "abcdefgh" (8 characters) with new and confirmation both
        // "hunter22" enables save. A new password "hunter2" (7 characters), a confirmation
        // differing by one character, or a current password shorter than eight characters disables
        // it.
        boolean passwordMatch = false;
        if (!TextUtils.isEmpty(existing.getText().toString()) && existing.length() >= 8) {
            String pass1 = password1.getText().toString();
            String pass2 = password2.getText().toString();
            if (pass1.length() >= 8 &&
                    !TextUtils.isEmpty(pass1) &&
                    pass1.equals(pass2)) {
                passwordMatch = true;
            }
            setMenuEnableState(passwordMatch);
        } else {
            setMenuEnableState(false);
        }
    }
}
