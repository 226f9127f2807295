/*
 * Robolectric test of creating a new account on the account library's start screen, using helpers
 * inherited from SignInJobs. It walks the password strength and length rules, rejects an ID that
 * AppWorld already registered, accepts a free one, then agrees to terms and declines the e-mail
 * consent screen before expecting MainActivity.
 */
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
import com.tallavik.cux.activity.ContactPermissionGDPR;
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

public class CreateAccountJobTest extends SignInJobs {
    @Test
    public void createAccount_passwordRulesIdCheckAndTerms_landOnMain() throws Exception {
        StartActivityV4 start = startScreen().get();
        tap(start, R.id.ssiSignup);
        type(start, R.id.email, "grace@example.com");
        TextView strength = start.findViewById(R.id.mStrengthMeterTv);
        // A three-letter password rates weak.
        type(start, R.id.password, "abc");
        assertEquals(start.getString(R.string.cux_create_account_strength_weak), strength.getText().toString());
        // Leaving the field with a password under 8 characters says so.
        View password = start.findViewById(R.id.password);
        // Calls the focus listener directly with hasFocus false to act out leaving the field.
        password.getOnFocusChangeListener().onFocusChange(password, false);
        // The trailing newline comes from AppWorld.text, which ends each shown text with one.
        assertEquals("The password must be at least 8 characters.\n", text(start.findViewById(R.id.passwordError)));
        // Fifteen characters mixing cases, digits and a symbol rate strong.
        type(start, R.id.password, "Compiler#1952xq");
        assertEquals(start.getString(R.string.cux_create_account_strength_strong), strength.getText().toString());
        TextInputLayout idLayout = start.findViewById(R.id.textInputLayoutRazerid);
        // AppWorld's constructor registered "ada_l", so the ID check must report it taken.
        type(start, R.id.razerId, "ada_l");
        // The check answers later; String.valueOf keeps a still-null error from throwing while
        // polling.
        waitUntil(() -> start.getString(R.string.cux_v4_razerid_notavailable).contentEquals(String.valueOf(idLayout.getError())));
        type(start, R.id.razerId, "grace_h");
        // The check mark appears once "grace_h" is confirmed free.
        waitUntil(() -> start.findViewById(R.id.razerIdCheck).getVisibility() == View.VISIBLE);
        tap(start, R.id.actual_signup_signin);
        agreeToTerms(start);
        // A new account is asked about e-mail news next; the question is left unanswered here.
        Intent consent = opened(start, ContactPermissionGDPR.class).intent;
        // Cancelled is fed back by hand, as Robolectric does not finish the consent activity
        // itself.
        shadowOf(start).receiveResult(consent, Activity.RESULT_CANCELED, null);

        assertLandsOnMain(start);
        // The new account's cached ID is the one chosen on the form.
        assertEquals("grace_h", model().getCachedUserData().GetRazerId());
    }
}
