/*
 * Shows a form for a network name and WPA2 password, checks both on apply and hands them to
 * PageController to move to the apply-change page, or passes nulls when the user skips. The view
 * fields are only filled once onCreateView binds the inflated layout, so every click handler
 * relies on that having run. Invalid input raises a snackbar, lifted above the button row and
 * allowed six lines, instead of navigating. A separate handler flips the password field between
 * masked and plain text and swaps the eye icon to match.
 */
package com.velvatec.portal.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.util.Validator;
import com.razer.wifi.R;

public class CustomizeNetworkPage extends PageBase
{
    @BindView(R.id.ssid_edit) EditText ssidEdit;

    @BindView(R.id.show_password_button) ImageView showPasswordButton;
    @BindView(R.id.password_edit) EditText passwordEdit;

    @BindView(R.id.header_2) TextView header2;

    @BindView(R.id.button_layout) LinearLayout linButtonLayout;

    private int mErrorCode = 0;

    /**
     * Creates the page with errorCode kept in mErrorCode.
     */
    public static CustomizeNetworkPage newInstance(int errorCode) {
        CustomizeNetworkPage pf = new CustomizeNetworkPage();
        pf.mErrorCode = errorCode;
        return pf;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View wiredSetupView = inflater.inflate(R.layout.page_customize_network, container, false);

        // Binding fills the annotated fields and wires the three click handlers; the returned
        // unbinder goes into the base class's mUnbinder so the bindings can be released.
        mUnbinder = ButterKnife.bind(this, wiredSetupView);

        header2.setVisibility(View.GONE);

        return wiredSetupView;
    }

    @OnClick(R.id.button_apply)
    public void onClick_CustomizeButton() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The soft keyboard is closed first, whichever branch follows.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Only the SSID is trimmed, so "  Home  " is checked as "Home", while spaces in the
        // password are kept and validated as typed.
        String ssid = ssidEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();

        Snackbar snackbar = null;

        // The SSID is checked before the password, so with both invalid only the SSID message
        // appears; snackbar stays null only when both pass and navigation happens.
        if (!Validator.validateSsid(ssid))
            snackbar = Snackbar.make(getView(), getString(R.string.invalid_ssid_message), Snackbar.LENGTH_LONG);
        else if (!Validator.validateWpa2Password(password))
            snackbar = Snackbar.make(getView(), getString(R.string.invalid_password_message), Snackbar.LENGTH_LONG);
        else
        {
            PageController.toApplyChangePage(mActivity, ssid, password);
        }

        // snackbar override to display long message
        if (snackbar != null) {
            View snackBarView = snackbar.getView();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
            // The bottom margin is the button row's height plus 110 pixels, e.g. a 150-pixel row
            // gives 260, raising the message clear of the buttons.
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, linButtonLayout.getHeight() + 110);

            snackBarView.setLayoutParams(params);
            ((TextView)snackBarView.findViewById(R.id.snackbar_text)).setMaxLines(6);

            snackbar.show();
        }
    }

    @OnClick(R.id.button_skip)
    public void onClick_SkipButton() {
        // Passes null for both values instead of anything typed; nothing is validated on this
        // path.
        PageController.toApplyChangePage(mActivity, null, null);

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @OnClick(R.id.show_password_button)
    public void onClick() {
        // toggle the password visibility

        TransformationMethod showPassword = HideReturnsTransformationMethod.getInstance();
        TransformationMethod hidePassword = PasswordTransformationMethod.getInstance();

        // Identity comparison works because both methods come from shared getInstance singletons;
        // any other method, such as none or the masking one, switches the field to plain text.
        if(passwordEdit.getTransformationMethod() == showPassword) {
            passwordEdit.setTransformationMethod(hidePassword);
        }
        else {
            passwordEdit.setTransformationMethod(showPassword);
        }

        // The icon follows the new state: eye while the password is readable, eye_off while
        // masked.
        showPasswordButton.setImageResource(passwordEdit.getTransformationMethod() == showPassword ? R.drawable.eye : R.drawable.eye_off);
    }

}
