/*
 * Covers the ID step that signing in opens for an account that has no ID yet. idStep() registers
 * the account through the SDK, signs in on the start screen and rebuilds the ID-step activity from
 * the intent that sign-in started. One test tries a taken ID, then a free one, and checks that the
 * free one is stored. The other test opens the ID hint dialog and closes it with its OK button.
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
import android.support.v4.app.DialogFragment;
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

public class IdStepJobTest extends SignInJobs {
    /** The ID step that signing in opens for a new account without an ID. */
    private CuxV2ActivityCreateRazerId idStep(String email, String nickname) throws Exception {
        // The account is registered directly through the SDK with the shared password and this
        // nickname, so the sign-in below finds an existing account rather than creating one.
        SynapseSDK.GetInstance().Register(email, AppWorld.PASSWORD, false, null, nickname, null, null);
        StartActivityV4 start = signIn(startScreen(), email);
        // Robolectric only records the started activity, so its intent is taken from the record
        // and used to build the ID step for real.
        Intent idStep = opened(start, CuxV2ActivityCreateRazerId.class).intent;
        // setup() runs the activity through create, start and resume, so its views exist before
        // the test types into them.
        return Robolectric.buildActivity(CuxV2ActivityCreateRazerId.class, idStep).setup().get();
    }

    @Test
    public void idStep_afterSigningInWithoutAnId_takenIdRefused_freeOneLandsOnMain() throws Exception {
        CuxV2ActivityCreateRazerId id = idStep("lin@example.com", "Lin");
        type(id, R.id.razerId, "ada_l");
        // The create button is polled until it is enabled, because typing an ID does not enable it
        // at once.
        waitUntil(() -> id.findViewById(R.id.createAccount).isEnabled());
        tap(id, R.id.createAccount);
        waitUntil(() -> snackbar(id).equals(id.getString(R.string.cux_v4_razerid_notavailable)));
        type(id, R.id.razerId, "lin_q");
        waitUntil(() -> id.findViewById(R.id.createAccount).isEnabled());
        tap(id, R.id.createAccount);
        // A free ID moves the flow on to MainActivity. The model must then hold exactly the ID
        // that was typed.
        opened(id, MainActivity.class);
        assertEquals("lin_q", model().getRazerId());
    }

    @Test
    public void idStep_theIdHintsOkClosesIt() throws Exception {
        CuxV2ActivityCreateRazerId id = idStep("noa@example.com", "Noa");
        id.findViewById(R.id.razerIdHint).performClick();
        // The one-element array lets the lambda keep the fragment it finds, for use once waitUntil
        // returns.
        DialogFragment[] hint = new DialogFragment[1];
        // The dialog is looked up by its fragment tag, and the wait goes on until the fragment
        // exists and its dialog is showing.
        waitUntil(() -> (hint[0] = (DialogFragment) id.getSupportFragmentManager().findFragmentByTag("razerID")) != null
                && hint[0].getDialog() != null && hint[0].getDialog().isShowing());
        // The click goes to the text view inside the OK button view, which is the view that takes
        // the tap in this dialog.
        hint[0].getDialog().findViewById(R.id.rzr_dialog_btn).findViewById(R.id.textView).performClick();
        // The wait passes only once the fragment is gone, which shows that OK dismissed the hint
        // rather than just hiding it.
        waitUntil(() -> id.getSupportFragmentManager().findFragmentByTag("razerID") == null);
    }
}
