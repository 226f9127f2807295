/*
 * Base sign-in screen that drives an OOBELoginPresenter and reacts to its results. It shows
 * progress when login starts, reports failures in a snackbar, and sends a user who needs
 * two-factor to the TFA input screen. After a success it shows the marketing-consent screen if no
 * answer is cached, and otherwise moves on to the create-ID screen with a landing intent. Terms of
 * service are left to the presenter: both tokens are null and handleTosAutomatically returns true.
 */
package com.tallavik.cux.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.tallavik.android.synapsesdk.Requires2FaException;
import com.tallavik.android.synapsesdk.models.RequireTFA;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.ContactPermissionGDPR;
import com.tallavik.cux.activity.CuxV2ActivityTFAInput;
import com.tallavik.cux.activity.PasswordMeterActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.presenter.OOBELoginPresenter;
import com.tallavik.cux.presenter.OOBEPresenter;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.OOBEiLoginView;

public abstract class BaseTFALoginActivity extends PasswordMeterActivity implements OOBEiLoginView {
    protected static final int REQUEST_CODE_TAC_SIGNIN = 88;
    protected static final int REQUEST_CODE_TAC_SIGNUP = 75;
    protected static final int REQUEST_CODE_CONTACT_PERMISSION_SIGNIN = 100;
    protected static final int REQUEST_CODE_TAC_SSI = 98;

    /**
     * Passed to the TFA input intent; it stays null unless a subclass assigns it.
     */
    protected String mLinkKey;
    protected OOBELoginPresenter mLoginPresenter;

    /**
     * Request code for the TFA screen; it is public and not final, so its value is shared by every
     * instance.
     */
    public static int REQUEST_CODE = 36;

    @Override
    public void onLoginStart() {showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in, false);}

    @Override
    public OOBEPresenter[] getPresenters() {
        return new OOBEPresenter[]{mLoginPresenter};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that getPresenters already returns it if the parent
        // lifecycle code asks for presenters during creation.
        mLoginPresenter = new OOBELoginPresenter(this, this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTosReadToken() {
        return null;
    }

    @Override
    public String getTosConsentToken() {
        return null;
    }

    @Override
    public boolean handleTosAutomatically() {
        return true;
    }

    @Override
    public void onShowTos(String ssiSessionToken) {

    }

    @Override
    public void onTosDecline() {

    }

    /**
     * True only between onResume and onPause; onNoNetwork shows its snackbar only then, but it
     * hides progress either way.
     */
    boolean onForeground = false;
    @Override
    protected void onResume() {
        super.onResume();
        onForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        onForeground = false;
    }

    @Override
    public void onNoNetwork() {
        if(onForeground)
            Utils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));

        hideProgress();
    }

    @Override
    public void onLoginSuccess() {
        hideProgress();
        // A null cached answer means the consent screen has not been shown yet; any cached value
        // goes straight to gotoCreateRazerId.
        if (MarketingItem.hasBeenShownMarketingConsentCache(this) == null) {
            startActivityForResult(
                    new Intent(this, ContactPermissionGDPR.class),
                    REQUEST_CODE_CONTACT_PERMISSION_SIGNIN
            );
        } else {
            gotoCreateRazerId();
        }
    }

    @Override
    public void onLoginFailureInvalidCredentials() {
        hideProgress();
        snackBar(R.string.cux_auth_error_msg);
        checkifCanAsk();
    }

    @Override
    public void onLoginFailureTemporarilyBanned() {
        hideProgress();
        snackBar(R.string.cux_v3_temp_banned_for_consecutive_login_attemps);
    }

    @Override
    public void onLoginFailedGeneral(String serverError) {
        hideProgress();
        snackBar(serverError);
        checkifCanAsk();
    }

    protected void gotoCreateRazerId() {
        // The landing intent comes first from the incoming intent. If there is none, it is parsed
        // from the configured URI string, and a parse failure leaves it null for
        // CreateRazerIdIntent.
        Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());
        if(landingPageIntent == null) {
            String landingString = ConfigurationHelper.getInstance(this).getString(ConfigurationHelper.KEY_LANDING_INTENT);
            if(landingString != null) {
                try {
                    landingPageIntent = Intent.parseUri(landingString, Intent.URI_ALLOW_UNSAFE);

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        startActivity(IntentFactory.CreateRazerIdIntent(this, landingPageIntent));
        // Finishing removes the login screen, so back from the next screen does not return here.
        finish();
    }

    @Override
    public void onTFARequired(Requires2FaException requires2FaException) {
        hideProgress();

        RequireTFA data;
        data = new RequireTFA(requires2FaException);

        Intent tfaIntent = CuxV2ActivityTFAInput.createAuthenticatorUi(this, data, mLinkKey, requires2FaException);
        // If no authenticator intent can be built, nothing starts, and with progress already
        // hidden the user stays on this screen.
        if(tfaIntent != null)
            startActivityForResult(tfaIntent, REQUEST_CODE);
    }
}
