/*
 * Lets the user add a second email address or remove an unverified one, next to a read-only view
 * of the first primary address. onCreate reads the cached user data and picks a mode: an
 * unverified second address is shown with a delete button, otherwise the edit field for a new
 * address is shown. Typing validates the field and toggles the save action. Save and delete go
 * through ChangeEmailPresenter, which gets the address from emailValue and answers through saved,
 * removed, noNetwork, unauthorized or onError. The addMode flag ties these callbacks to the view
 * on screen.
 */
package com.tallavik.cux.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.LoginData;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.components.CuxV4RedButton3DpHollow;
import com.tallavik.cux.fragment.FragmentConfirmDialog;
import com.tallavik.cux.fragment.ResendVerificationFragment;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.presenter.ChangeEmailPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.ChangeEmailView;

public class CuxV4EditEmail2 extends BaseActivity implements ChangeEmailView {
    /**
     * Wall-clock time in milliseconds of the latest pause. Because it is static, all instances
     * share it and it outlives the activity.
     */
    public static long lastAccess;
    private ChangeEmailPresenter mPresenter;

    @Override
    protected Presenter getPresenter() {
        return null;
    }


    private View progress;
    private TextView currentEmail;

    @Override
    protected void onLoggedOut() {
        finish();
    }

    private Intent redirectIntent;
    private ResendVerificationFragment mResendVerificationFragment1;
    private ResendVerificationFragment mResendVerificationFragment2;
    private TextView email1Unverified;
    private EditText email1;
    private TextView email2;
    private CuxV4RedButton3DpHollow delete;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkEmail();
        }
    };

    private void checkEmail() {
        if (email1 != null) {
            String emailString1 = email1.getText().toString();
            boolean isEmail1Valid =
                    Patterns.EMAIL_ADDRESS.matcher(emailString1).matches();

            setMenuEnableState(isEmail1Valid);

        }
    }

    private View stubEditEmail2;
    private View stubVerifyEmail2;
    private View verifyEmail2;
    private ViewSwitcher switcher;

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * True while the field for a new address is shown, false while an existing unverified second
     * address is shown. emailValue and removed depend on it.
     */
    private boolean addMode = true;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // respond to menu item
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.action_save) {
            hideKeyboardAndSave();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new ChangeEmailPresenter(this,this);
        setContentView(R.layout.cux_v4_edit_email2_edit);

        progress = findViewById(R.id.progressEditEmail);

        mResendVerificationFragment1 = (ResendVerificationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.emailResender);
        mResendVerificationFragment2 = (ResendVerificationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mResendVerificationFragment2);


        email1Unverified = (TextView) findViewById(R.id.email1Unverified);
        verifyEmail2 = findViewById(R.id.verifyEmail2);
        email2 = (TextView) findViewById(R.id.email2);
        stubEditEmail2 = findViewById(R.id.stubEmail2edit);
        delete = (CuxV4RedButton3DpHollow) findViewById(R.id.delete);
        switcher = (ViewSwitcher) findViewById(R.id.switcher);

        // Deletion needs confirmation, and only OK starts the request. The button keeps its own
        // progress state until removed, noNetwork or onError resets it.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentConfirmDialog diag = new FragmentConfirmDialog.Builder(CuxV4EditEmail2.this)
                        .setMessage(getString(R.string.cux_this_email_will_be_removed))
                        .buildErrorDialog();
                diag.setOnConfirmListener(new FragmentConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onDisimis() {

                    }

                    @Override
                    public void onOkay() {
                        delete.showProgress();
                        mPresenter.remove();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                diag.show(getSupportFragmentManager(), "werwerw");
            }
        });

        currentEmail = (TextView) findViewById(R.id.currentEmail);


        // Without cached user data there is nothing to show, so the activity closes and returns
        // before any view state is set up.
        UserDataV7 dataV7 = ModelCache.getInstance(this).getAuthenticationModel().getCachedUserData();

        if (dataV7 == null) {
            finish();
            return;
        } else {
            LoginData loginData1 = dataV7.getFirstPrimaryEmail();
            currentEmail.setText(loginData1.Login);
            // A verified first address needs neither the resend-verification control nor the
            // unverified label.
            if (loginData1.Verified) {
                mResendVerificationFragment1.hide();
                email1Unverified.setVisibility(View.GONE);
            } else {
                mResendVerificationFragment1.setEmail(loginData1.Login);
            }
            LoginData loginData2 = null;
            // Any exception while reading the second address counts as having none, which leads to
            // add mode.
            try {
                loginData2 = dataV7.getSecondPrimaryEmail();
            } catch (Exception ignored) {

            }
            email1 = (EditText) findViewById(R.id.email1);
            email1.addTextChangedListener(mTextWatcher);
            // Only an unverified second address switches to the display view. A verified one, or
            // none, leaves the editor for adding a new address.
            if (loginData2 != null && !loginData2.Verified) {
                addMode = false;
                delete.setVisibility(View.VISIBLE);
                switcher.showNext();
                mResendVerificationFragment2.setEmail(loginData2.Login);
                email2.setText(loginData2.Login);
            } else {
                addMode = true;
            }
            // The fades apply to later switches, such as the one in removed.
            switcher.setInAnimation(this, R.anim.cux_fade_in);
            switcher.setOutAnimation(this, R.anim.cux_fade_out);
            showBackButton();
        }
    }

    @Override
    public String emailValue() {
        String email;
        if (addMode) {
            email = email1.getText().toString();
        } else {
            email = email2.getText().toString();
        }
        return email;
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
    public void removed() {
        addMode = true;
        delete.reset();
        switcher.showPrevious();
    }

    /**
     * Undoes every busy state set by hideKeyboardAndSave and the delete confirmation so the user
     * can retry. The progress view hides, delete resets and save is enabled again.
     */
    @Override
    public void noNetwork() {
        Utils.createNoNetworkSnackbarAndShow(this,
                findViewById(android.R.id.content));
        hideProgress();
        delete.reset();
        save.setEnabled(true);
    }

    @Override
    public void unauthorized() {
        onLoggedOut();
    }

    @Override
    public void onError(String t) {
        save.setEnabled(true);
        delete.reset();
        hideProgress();
        Snackbar.make(findViewById(android.R.id.content), t, Snackbar.LENGTH_LONG).show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        checkEmail();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cux_v4_save_text, menu);

        // save and saveMenuItem are declared in the base class. Clicks on the action view's text
        // reach hideKeyboardAndSave only while it is enabled, and checkEmail enables it for a
        // valid address.
        saveMenuItem = menu.findItem(R.id.action_save);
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

    private void hideKeyboardAndSave() {
        // Disabling save first blocks repeated submits until an error callback enables it again or
        // the activity finishes.
        save.setEnabled(false);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(email1.getWindowToken(), 0);

        mPresenter.save();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lastAccess = System.currentTimeMillis();
    }

    @Override
    public synchronized void hideProgress() {
        progress.setVisibility(View.GONE);

    }
}
