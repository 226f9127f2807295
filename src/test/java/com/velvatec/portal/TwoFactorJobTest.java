/*
 * Signs in with an email that requires a second factor and completes the code screen with the code
 * texted to the registered number. It then expects the start screen to hand on to MainActivity.
 * The start screen's controller is kept so the screen can be paused and resumed after the code
 * screen finishes, as happens when the user returns to it. The code screen is built from the
 * intent the start screen fired, rather than started on its own.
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

public class TwoFactorJobTest extends SignInJobs {
    @Test
    public void twoFactor_theTextedCodeLandsOnMain() throws Exception {
        // Registers the phone number that the code is later read back from; the same string must
        // be used in both places.
        world.signIn.requireTwoFactor(AppWorld.EMAIL, "+15550001234");
        ActivityController<StartActivityV4> controller = startScreen();
        StartActivityV4 start = signIn(controller, AppWorld.EMAIL);
        // Building the code screen from the exact intent the start screen fired means its extras
        // reach it as they would in the app.
        Intent asked = opened(start, CuxV2ActivityTFAInput.class).intent;
        CuxV2ActivityTFAInput tfa = Robolectric.buildActivity(CuxV2ActivityTFAInput.class, asked).setup().get();
        // Pastes the whole code that the sign-in world last recorded for that number, instead of
        // typing it digit by digit.
        tfa.onPaste(world.signIn.lastCodeSentTo("+15550001234"));
        // Waited for because the button may only become enabled after the paste has been taken up.
        waitUntil(() -> tfa.findViewById(R.id.next).isEnabled());
        tap(tfa, R.id.next);
        // The code screen finishing is the sign that the code was accepted and the start screen
        // can continue.
        waitUntil(tfa::isFinishing);

        // Back on the start screen, which hands on to the landing intent once signed in.
        controller.pause().resume();
        opened(start, MainActivity.class);
    }
}
