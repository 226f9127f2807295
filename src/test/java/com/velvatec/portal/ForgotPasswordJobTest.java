package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.clickText;
import static com.velvatec.portal.AppWorld.text;
import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.razer.wifi.R;
import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.cux.activity.CuxV2ActivityTFAInput;
import com.tallavik.cux.activity.LogoutOrSSOScreen;
import com.tallavik.cux.activity.CuxV2ActivityCreateRazerId;
import com.tallavik.cux.activity.SplashActivity;
import com.tallavik.cux.activity.StartActivityV4;
import com.tallavik.cux.activity.TermsOfConditionGDPRSimple;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.model.TosModel;
import com.tallavik.cux.presenter.OOBECreateAccountPresenter;
import com.tallavik.cux.services.TOSGetIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import stubs.signin.ShadowXml;

public class ForgotPasswordJobTest extends SignInJobs {
    @Test
    public void forgotPassword_unknownEmailRefused_knownOneGetsTheLink() throws Exception {
        // The start screen is built and brought up by the inherited startScreen(), and get() hands
        // back its activity.
        StartActivityV4 start = startScreen().get();
        tap(start, R.id.signIn);
        start.findViewById(R.id.forgetPass).performClick();
        // The reset form reuses the email field, so whatever is typed here is the address that the
        // submit button sends.
        type(start, R.id.email, "nobody@example.com");
        tap(start, R.id.actual_signup_signin);
        waitUntil(() -> snackbar(start).equals(start.getString(R.string.cux_v7_user_not_found)));
        // The refusal leaves the same form open, so the second attempt only retypes the address
        // and submits again, with no need to reopen the form.
        type(start, R.id.email, AppWorld.EMAIL);
        tap(start, R.id.actual_signup_signin);
        waitUntil(() -> snackbar(start).equals(start.getString(R.string.cux_forget_password_toast_text_sent_activity_forgot_password)));
    }
}
