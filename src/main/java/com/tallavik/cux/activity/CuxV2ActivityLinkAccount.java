/*
 * Shows the form for linking an account: the email, nickname and avatar come from intent extras,
 * and the user types a password to sign in. Sign-in goes through the inherited mLoginPresenter.
 * The forgot-password link goes through ForgotPasswordPresenter, which answers through
 * resetLinkSent, userNotFound, resetLinkFailed or noNetwork. The fromForgetPass flag is shared
 * between the link's click handler, those callbacks and showProgress, and picks which progress
 * indicator appears. A successful login first shows a confirm dialog, and the inherited success
 * handling runs only once that dialog is dismissed. Back and home log out of the Facebook
 * LoginManager and close the screen.
 */
package com.tallavik.cux.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginManager;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseTFALoginActivity;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.fragment.FragmentConfirmDialog;
import com.tallavik.cux.model.PasswordRuleModel;
import com.tallavik.cux.presenter.ForgotPasswordPresenter;
import com.tallavik.cux.presenter.OOBELoginPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.ForgotPasswordView;

public class CuxV2ActivityLinkAccount extends BaseTFALoginActivity implements ForgotPasswordView
{
    private TextView errorMessage;

    /**
     * These names are used both by createIntent when it writes the extras and by onCreate when it
     * reads them back, so the two always agree; they are not final, so reassigning one would
     * change both sides.
     */
    public static String KEY_EMAIL="KEY_EMAIL";
    public static String KEY_AVATAR="KEY_AVATAR";
    public static String KEY_NICKNAME="KEY_NICKNAME";
    public static String KEY_LINK_KEY="KEY_LINK_KEY";

    private InputMethodManager imm;
    SimpleDraweeView avatar;
    TextView nickname;
    TextView email;
    EditText password;
    boolean fromForgetPass=false;
    ToggleButton showPassword;
    TextView forgetPass;
    private View forgetPassProgress;
    CuxV2AccentedButton signIn;
    String mEmail;
    String mNickname;
    String mAvatar;
    private ForgotPasswordPresenter mForgotPasswordPresenter;

    private volatile boolean isForeGround = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no intent the screen finishes before the layout is set, so none of the view fields
        // below are assigned.
        if (getIntent()==null)
        {
            finish();
        }
        else
        {
            setContentView(R.layout.cux_v2_activity_link_account);
            forgetPassProgress = findViewById(R.id.forgetPassProgress);
            mForgotPasswordPresenter = new ForgotPasswordPresenter(this,this);
            passwordMeterRequired = false;
            errorMessage = (TextView) findViewById(R.id.errorMessage);
            avatar = (SimpleDraweeView)findViewById(R.id.avatar);
            nickname = (TextView)findViewById(R.id.nickname);
            email = (TextView)findViewById(R.id.email);
            password = (EditText)findViewById(R.id.password);
            showPassword = (ToggleButton)findViewById(R.id.showPassword);
            forgetPass = (TextView) findViewById(R.id.forgetPass);
            forgetPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is made invisible just below and made visible again only in
                    // hideProgress, so this check stops a second reset request while one is still
                    // pending.
                    if (v.getVisibility() == View.VISIBLE) {
                        errorMessage.setVisibility(View.INVISIBLE);
                        // While this flag is set, showProgress skips the inherited progress and
                        // only the spinner beside the link shows. resetLinkSent, userNotFound,
                        // resetLinkFailed and noNetwork clear it.
                        fromForgetPass = true;
                        forgetPass.setVisibility(View.INVISIBLE);
                        forgetPassProgress.setVisibility(View.VISIBLE);
                        closeKeyboard();
                        mForgotPasswordPresenter.onSendReminderMail();
                    }
                }
            });
            LoginUtils.setupShowHidePassword(password, showPassword);
            // mLinkKey is inherited; getSSILinkKey hands this value to the base login flow.
            mLinkKey = getIntent().getStringExtra(KEY_LINK_KEY);
            mEmail=getIntent().getStringExtra(KEY_EMAIL);
            mNickname = getIntent().getStringExtra(KEY_NICKNAME);
            mAvatar = getIntent().getStringExtra(KEY_AVATAR);
            // Missing extras arrive as null and are passed straight to the avatar and text views.
            avatar.setImageURI(mAvatar);
            email.setText(mEmail);
            nickname.setText(mNickname);
            signIn = (CuxV2AccentedButton)findViewById(R.id.signIn);
            // The button stays disabled until the password watcher below sees more than seven
            // characters.
            signIn.setEnabled(false);
            signIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });

            password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's Go action obeys the same length rule as the button; returning
                    // false in every other case leaves the event to default handling.
                    if (signIn.isEnabled() && actionId == EditorInfo.IME_ACTION_GO) {
                        login();
                        return true;
                    }
                    return false;
                }
            });

            password.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    errorMessage.setVisibility(View.INVISIBLE);
                    // More than seven means at least eight: "abcdefgh" (8) enables sign-in, while
                    // "abcdefg" (7) keeps it disabled. Each edit also hides any error shown
                    // earlier.
                    signIn.setEnabled(s.length()>7);
                }
            });
            setLoginRequired(false);
            showBackButton();
        }
    }

    @Override
    public String getSSILinkKey() {
        return mLinkKey;
    }

    @Override
    public void onLoginFailedGeneral(final String serverError) {
        super.onLoginFailedGeneral(serverError);

        // The Handler is created on the main thread in this callback, so finish runs there 1500 ms
        // after the base class has handled the server error.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After one of these three request codes returns RESULT_OK, login is retried. Any other
        // RESULT_OK closes the screen, except the terms-of-service request code. Results that are
        // not OK are left to super alone.
        if ((75 == requestCode || 88 == requestCode || 98 == requestCode)
            && resultCode ==RESULT_OK)
        {
            login();
        }
        else if (resultCode==RESULT_OK && requestCode != OOBELoginPresenter.TOS_REQUEST_CODE)
        {
            finish();
        }
    }

    @Override
    public PasswordRuleModel[] getPasswordRules()
    {
        // No rules are supplied; this matches passwordMeterRequired being set to false in
        // onCreate.
        return null;
    }

    @Override
    public synchronized void showProgress(int subText, int mainTextResource, boolean cancelable)
    {
        // While a reset request is pending, the inherited progress is suppressed and only the
        // spinner beside the link shows.
        if (!fromForgetPass)
            super.showProgress(subText, mainTextResource, cancelable);
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    protected void onLoggedOut() {

    }

    @Override
    public void onBackPressed()
    {
        logoutAndFInish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        int id =item .getItemId();
        // The home button behaves exactly like back: log out, then finish.
        if (id == android.R.id.home) {
            logoutAndFInish();
        } else {
            isHandled =  super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public void resetLinkSent() {
        // Only the flag is cleared here; the link and its spinner swap back when hideProgress
        // runs.
        fromForgetPass = false;
        Snackbar.make(findViewById(android.R.id.content),
                R.string.cux_forget_password_toast_text_sent_activity_forgot_password ,
                Snackbar.LENGTH_SHORT).show();

    }

    @Override
    public void userNotFound() {
        fromForgetPass = false;
        Snackbar.make(findViewById(android.R.id.content),
                R.string.cux_v7_user_not_found,
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void resetLinkFailed() {
        fromForgetPass = false;
        Snackbar.make(findViewById(android.R.id.content),
                R.string.cux_forget_password_toast_text_error_send_activity_forgot_password ,
                Snackbar.LENGTH_SHORT).show();
        // The screen finishes right after showing the failure snackbar, which is attached to this
        // activity's content view.
        finish();
    }

    @Override
    public void noNetwork() {
        fromForgetPass = false;
        Utils.createNoNetworkSnackbarAndShow(CuxV2ActivityLinkAccount.this, findViewById(android.R.id.content));
    }

    @Override
    public void enableSendEmailButton(boolean isEnable) {

    }

    /**
     * Returns the typed text, while getEmail returns the address from the intent; together they
     * supply the credentials to whichever presenter asks.
     */
    @Override
    public String getPassword() {
        return password.getText().toString();
    }

    @Override
    public void onEmailInvalid() {
    }

    @Override
    public void onPasswordInvalid() {

    }

    @Override
    public void onLoginSuccess()
    {

        FragmentConfirmDialog fragmentConfirmDialog = new FragmentConfirmDialog.Builder(CuxV2ActivityLinkAccount.this)
                .setTitle(getString(R.string.cux_v_7account_linked))
                .setMessage(getString(R.string.cux_v7_you_can_now_signin))
                .setConfirmLabel(getString(R.string.cux_rzr_dialog_single_button))
                .setTitleGravity(Gravity.CENTER)
                .setMessageGravity(Gravity.LEFT)
                .build();
        // onCancel and onOkay do nothing, so the inherited success flow is deferred until the
        // dialog is dismissed.
        fragmentConfirmDialog.setOnConfirmListener(new FragmentConfirmDialog.OnConfirmListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDisimis() {
                // The qualified super call runs the base class's onLoginSuccess, not this
                // override, so the dialog is not shown again.
                CuxV2ActivityLinkAccount.super.onLoginSuccess();
            }

            @Override
            public void onOkay() {

            }
        });
        fragmentConfirmDialog.show(getSupportFragmentManager(),"werw");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeGround=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeGround=false;
    }

    /**
     * Builds the launch intent, putting each value under the matching key that onCreate reads.
     */
    public static Intent createIntent(Context ctx, String email, String avataarUrL, String razerId, String linkKey)
    {
        Intent intent = new Intent(ctx,CuxV2ActivityLinkAccount.class);
        intent.putExtra(KEY_EMAIL,email);
        intent.putExtra(KEY_AVATAR,avataarUrL);
        intent.putExtra(KEY_NICKNAME,razerId);
        intent.putExtra(KEY_LINK_KEY,linkKey);
        return intent;
    }

    private void closeKeyboard()
    {
        // The input service is looked up once and then cached in imm.
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
    }

    private void logoutAndFInish(){
        // Any exception from the logout is swallowed so that finish still runs.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
        }
        finish();
    }

    private void login()
    {
        closeKeyboard();
        // closeKeyboard runs first so the keyboard is gone before the presenter starts the login.
        mLoginPresenter.loginStart();
    }

    @Override
    public synchronized void hideProgress() {
        // Whichever progress was shown, this restores the forgot-password link and hides its
        // spinner.
        super.hideProgress();
        forgetPass.setVisibility(View.VISIBLE);
        forgetPassProgress.setVisibility(View.GONE);
    }


}
