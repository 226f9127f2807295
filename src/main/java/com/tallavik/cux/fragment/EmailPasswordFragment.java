/*
 * Provides an email and password form that animates its fields in, toggles password visibility and
 * reports form validity as the user types. Both text watchers feed onFieldUpdated, which keeps
 * whether the email is non-empty and whether the password passes the configured rules, then tells
 * the validation listener the combined result after every change. The Done or Go action on the
 * password field fires the done listener. The caller sets listeners and password rules through
 * setters, and can lock the email to a preset value and unlock it again.
 */
package com.tallavik.cux.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavik.cux.R;
import com.tallavik.cux.model.CredentialsModel;
import com.tallavik.cux.model.PasswordRuleModel;
import com.tallavik.cux.view.DoneActionFired;
import com.tallavik.cux.view.EmailPasswordFieldsValidation;
import com.tallavik.cux.view.EmailPasswordView;

public class EmailPasswordFragment extends Fragment implements EmailPasswordView {
    private static final String TAG = EmailPasswordFragment.class.getSimpleName();

    /**
     * Rules handed to CredentialsModel.ValidatePassword; they stay null until setPasswordRules is
     * called.
     */
    private PasswordRuleModel[]         mPasswordRules;
    EmailPasswordFieldsValidation       mOnValidationListener;
    private DoneActionFired             mDoneActionListener;
    public EditText                     mEmail, mPassword;
    ImageView                           mEmailBlackBarImageView, mPassBlackBarImageView;
    TextView                            mEmailTextView, mPasswordTextView;
    ImageView                           mShowPasswordImageView;
    /**
     * Last validity of each field; both start false, so the form reports invalid until each field
     * has been edited.
     */
    private boolean                     mEmailFilled, mPasswordFilled;

    private TextWatcher mPasswordTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit revalidates using the full current text of the field.
            onFieldUpdated(mPassword.getId(), s.toString());
        }

        public void afterTextChanged(Editable s) { }
    };

    private TextWatcher mEmailTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onFieldUpdated(mEmail.getId(), s.toString());
        }

        public void afterTextChanged(Editable s) { }
    };

    /**
     * Binds the views by id; onCreateView runs it before anything else touches these fields.
     */
    private void injectViews(View root) {
        mEmail = (EditText) root.findViewById(R.id.email_et);
        mPassword = (EditText) root.findViewById(R.id.password_et);
        mEmailBlackBarImageView = (ImageView) root.findViewById(R.id.iv_email_black_bar);
        mPassBlackBarImageView = (ImageView) root.findViewById(R.id.iv_pass_black_bar);
        mShowPasswordImageView = (ImageButton) root.findViewById(R.id.ib_show_password);
        mEmailTextView = (TextView) root.findViewById(R.id.iv_email_text);
        mPasswordTextView = (TextView) root.findViewById(R.id.iv_password_text_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.cux_fragment_email_password, container, false);

        injectViews(view);

        // The email bar slides in and the email label and field fade in; the password controls use
        // their own animation resources below.
        Animation slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cux_slide_in_left);
        mEmailBlackBarImageView.startAnimation(slideInAnimation);

        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cux_fade_in);
        mEmailTextView.startAnimation(fadeInAnimation);

        Animation fadeInEditAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cux_fade_in);
        mEmail.startAnimation(fadeInEditAnimation);

        // Returning false leaves the action unconsumed, so the framework's default handling of it
        // still runs.
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    if (mDoneActionListener != null) {
                        mDoneActionListener.onDoneActionFired();
                    }
                }
               return false;
            }
        });

        Animation fadeInShowPassAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cux_fade_in_delay);
        mShowPasswordImageView.startAnimation(fadeInShowPassAnimation);

        Animation fadeInPassTextAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cux_fade_in);
        mPasswordTextView.startAnimation(fadeInPassTextAnimation);

        Animation slideInPassAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cux_slide_in_left_delayed);
        mPassBlackBarImageView.startAnimation(slideInPassAnimation);

        mShowPasswordImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPasswordClicked();
            }
        });

        // From here on, each edit of either field triggers onFieldUpdated.
        mPassword.addTextChangedListener(mPasswordTextWatcher);
        mEmail.addTextChangedListener(mEmailTextWatcher);

        return view;
    }

    @Override
    public String getEmail() {
        // Surrounding whitespace is trimmed from the entered text, as in getPassword.
        return mEmail.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return mPassword.getText().toString().trim();
    }

    @Override
    public String getTosFinalToken() {
        // This form has no terms-of-service tokens; both token getters return null.
        return null;
    }

    @Override
    public String getToSReadToken() {
        return null;
    }

    public void setOnValidationListener(EmailPasswordFieldsValidation validationListener) {
        mOnValidationListener = validationListener;
    }

    public void showPasswordClicked() {
        // The selection is saved and restored around the input type change so the cursor stays
        // where it was.
        int selStart = mPassword.getSelectionStart();
        int selEnd = mPassword.getSelectionEnd();

        // Only an input type of exactly 144 counts as visible; any other type, including the
        // field's initial one, switches to 144 and the show-password-off icon.
        if (mPassword.getInputType() == 144) { //visible: hide
            mPassword.setInputType(129);
            mShowPasswordImageView.setImageResource(R.drawable.ic_show_password_white);
        } else { //hidden: show
            mPassword.setInputType(144);
            mShowPasswordImageView.setImageResource(R.drawable.ic_show_password_off_white);
        }

        mPassword.setSelection(selStart, selEnd);
    }

    /**
     * Locks the email to the given value: TYPE_NULL stops keyboard input, grey text marks it as
     * fixed, and focus moves to the password. Setting the text also runs the email watcher, so
     * validity updates.
     */
    public void setEmailNonEditable(String email) {
        mEmail.setText(email);
        mEmail.setInputType(InputType.TYPE_NULL);
        mEmail.setTextColor(Color.parseColor("#999999"));
        mPassword.requestFocusFromTouch();
        mPassword.requestFocus();
    }

    /**
     * Undoes the lock from setEmailNonEditable by restoring white text and an email input type;
     * the text itself is kept.
     */
    public void resetToNormalMode() {
        mEmail.setTextColor(Color.parseColor("#FFFFFF"));
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    /**
     * Example: with "a@b" already in the email field, a password edit that passes ValidatePassword
     * makes bValidate true, and clearing the email makes it false again. With no validation
     * listener the flags still update but nothing is reported.
     */
    private void onFieldUpdated(@IdRes int txtFieldId, String text) {
        boolean bValidate = false;

        // Fields are told apart by view id, so these ids must match the ones bound in injectViews.
        if (txtFieldId == R.id.password_et) {
            mPasswordFilled = CredentialsModel.ValidatePassword(text, mPasswordRules);
            if (mOnValidationListener != null) {
                mOnValidationListener.onPasswordTextChanged(text);
            }
        } else if (txtFieldId == R.id.email_et) {
            // Email validity here only means the field is non-empty; the format is not checked.
            mEmailFilled = text != null && !text.isEmpty();
        }

        if (mOnValidationListener != null) {
            bValidate = mEmailFilled && (mPasswordFilled);
            mOnValidationListener.onValidationUpdated(bValidate);
        }
    }

    public void setDoneActionListener(DoneActionFired actionListener) {
        mDoneActionListener = actionListener;
    }

    public boolean doesEmailHaveFocus() {
        return mEmail.hasFocus();
    }

    public boolean doesPasswordHaveFocus() {
        return mPassword.hasFocus();
    }

    /**
     * Takes effect on the next password edit; text already present is not revalidated.
     */
    public void setPasswordRules(PasswordRuleModel[] passwordRules) {
        mPasswordRules = passwordRules;
    }
}
