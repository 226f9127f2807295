/*
 * Signs in once by email, marks every stored account inactive, then relaunches past the splash
 * into the account chooser. Once the single stored account is shown and Continue is enabled,
 * tapping Continue must reach the main screen.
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

public class SwitchAccountJobTest extends SignInJobs {
    @Test
    public void switchAccount_afterSignOut_pickedAccountContinuesToMain() throws Exception {
        assertLandsOnMain(signIn(startScreen(), AppWorld.EMAIL));
        // Leaves the account on the phone with none of them active, the state in which the next
        // launch is expected to open the chooser.
        model().setAllAccountsToInactive();

        // The intent the launcher produced is used to build the chooser, so the chooser receives
        // the same extras the app would pass it.
        Intent next = afterSplash(LogoutOrSSOScreen.class);
        LogoutOrSSOScreen chooser = Robolectric.buildActivity(LogoutOrSSOScreen.class, next).setup().get();
        // The one account on the phone stands picked.
        waitUntil(() -> text(chooser.getWindow().getDecorView()).contains("ada_l") && chooser.findViewById(R.id.button_continue).isEnabled());
        // The click comes only after the wait above has seen the account name and an enabled
        // Continue button.
        tap(chooser, R.id.button_continue);
        assertLandsOnMain(chooser);
    }
}
