/*
 * Lets the user change an email address by typing it twice. One TextWatcher on both fields runs
 * checkEmail on every edit, and onResume runs it too. Save is enabled only when both entries are
 * well formed and equal apart from case. Saving hides the keyboard and calls
 * ChangeEmailPresenter.save. The presenter reports back through saved, onError, noNetwork or
 * unauthorized. saved returns the new address as the "newEmail" result extra and closes the
 * screen.
 */
package com.tallavik.cux.activity;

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

import com.orhanobut.logger.Logger;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.presenter.ChangeEmailPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.ChangeEmailView;

public class CuxV4EditEmail extends BaseActivity implements ChangeEmailView {
    private EditText email1;
    private EditText email2;

    private ChangeEmailPresenter mPresenter;
    private View progress;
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
    private Intent redirectIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new ChangeEmailPresenter(this, this);
        setContentView(R.layout.cux_v4_edit_email);
        progress = findViewById(R.id.progress);
        email1 = (EditText) findViewById(R.id.email1);
        email2 = (EditText) findViewById(R.id.email2);
        email1.addTextChangedListener(mTextWatcher);
        email2.addTextChangedListener(mTextWatcher);
        showBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The save state is checked again whenever the screen returns, so text already in the
        // fields decides it.
        checkEmail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cux_v4_save_text, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        // saveMenuItem, save and setMenuEnableState are inherited from BaseActivity; the save text
        // inside the action view gets its own click handler.
        save = (TextView) saveMenuItem.getActionView().findViewById(R.id.saveItem);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a disabled save view are ignored, so only a passing checkEmail allows
                // a save.
                if (v.isEnabled()) {
                    hideKeyboardAndSave();
                }
            }
        });
        setMenuEnableState(false);

        return true;
    }

    @Override
    public synchronized void hideProgress() {
        // Only the local progress view is hidden; the base class's hideProgress is not called.
        progress.setVisibility(View.GONE);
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
        boolean isHandled = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Going up returns RESULT_CANCELED, so the caller gets no "newEmail" extra.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.action_save) {
            hideKeyboardAndSave();
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public String emailValue() {
        // Only the first field is returned; checkEmail has already required the second to match it
        // ignoring case.
        return email1.getText().toString();
    }

    @Override
    public void saved(String newEmail) {
        hideProgress();
        Intent data = new Intent();
        data.putExtra("newEmail", newEmail);
        setResult(RESULT_OK, data);
        // When a redirect intent is set, it is started before finishing. A failure to start it is
        // only logged, and the result and finish still happen.
        if (null!=redirectIntent){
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

    }

    @Override
    public void noNetwork() {
        Utils.createNoNetworkSnackbarAndShow(CuxV4EditEmail.this, findViewById(android.R.id.content));
    }

    @Override
    public void unauthorized() {
        // An unauthorized response is treated like a logout, which closes the screen.
        onLoggedOut();
    }

    @Override
    public void onError(String responseString) {
        hideProgress();
        // The server's response text is shown as it is, in a long snackbar.
        Snackbar.make(findViewById(android.R.id.content), responseString, Snackbar.LENGTH_LONG).show();
    }

    private void hideKeyboardAndSave() {
        //dismiss soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden for both fields' windows before the presenter starts saving.
        imm.hideSoftInputFromWindow(email1.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(email2.getWindowToken(), 0);

        mPresenter.save();
    }




    private void checkEmail() {
        String emailString1 = email1.getText().toString();
        String emailString2 = email2.getText().toString();

        boolean is1Valid = Patterns.EMAIL_ADDRESS.matcher(emailString1)
                .matches();
        boolean is2Valid = Patterns.EMAIL_ADDRESS.matcher(emailString2)
                .matches();
        boolean isEqual = emailString1.toLowerCase().equals(emailString2.toLowerCase());

        setMenuEnableState(is1Valid && is2Valid && isEqual);
    }


}
