/*
 * Shows a panel that resends a verification email through VerifyAccountPresenter and reports the
 * result in a Snackbar. The host sets the address with setEmail, which the presenter reads through
 * emailToResend, and toggles the panel with show and hide. The presenter drives showProgress and
 * hideProgress, and the progress view's visibility also blocks a second request while one is
 * running.
 */
package com.tallavik.cux.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.tallavik.cux.R;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.VerifyAccountPresenter;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.VerifyAccountView;

import java.util.Locale;

public class ResendVerificationFragment extends Fragment implements VerifyAccountView {
    private View resend;
    private VerifyAccountPresenter mVerifyAccountPresenter;
    private View progress;
    private String mEmail;
    private View parent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView wires the click that uses it.
        mVerifyAccountPresenter = new VerifyAccountPresenter(getActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parent = inflater.inflate(R.layout.cux_verify_fragment,null,false);
        progress = parent.findViewById(R.id.progressResend);
        resend = parent.findViewById(R.id.resend);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible progress view means a request is in flight, so taps are ignored until
                // hideProgress.
                if (progress.getVisibility() != View.VISIBLE)
                    mVerifyAccountPresenter.onResendEmail();
            }
        });
        return parent;
    }

    @Override
    public void showProgress(int titleId, int descriptionId, boolean cancellable) {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void close() {

    }

    @Override
    public void verificationResent() {
        Snackbar.make(parent,R.string.cux_toast_text_sent_activity_verify_account, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void verificationResendFailed(SynapseAuthenticationModel.Status status) {
        // Code.OK arriving here still counts as a successful send. The network check comes before
        // the "User is already verified." message check, so a network failure wins. The verified
        // text appears only when the default language code contains "en"; otherwise the generic
        // error shows.
        if (status.code == SynapseAuthenticationModel.Code.OK) {
            Snackbar.make(parent,R.string.cux_toast_text_sent_activity_verify_account, Snackbar.LENGTH_SHORT).show();
        } else if (status.code == SynapseAuthenticationModel.Code.NO_NETWORK) {
            Utils.createNoNetworkSnackbarAndShow(getContext(), parent);
        } else if (status.message != null && status.message.equals("User is already verified.")) {
            String langcode = Locale.getDefault().getLanguage().toLowerCase();
            Logger.d("lancode" + langcode);
            if (Locale.getDefault().getLanguage().toLowerCase().contains("en")) {
                Snackbar.make(parent,R.string.email_has_bee_verified, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(parent,R.string.cux_toast_text_error_send_activity_verify_account, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(parent,R.string.cux_toast_text_error_send_activity_verify_account, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public String emailToResend() {
        return mEmail;
    }

    /**
     * Both hide and show need onCreateView to have set parent.
     */
    public void hide() {
        parent.setVisibility(View.GONE);
    }

    public void show() {
        parent.setVisibility(View.VISIBLE);
    }

    /**
     * Stays null until the host calls this, and emailToResend then returns null to the presenter.
     */
    public void setEmail(String email) {
        mEmail = email;
    }
}
