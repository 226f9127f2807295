/*
 * Taps the Facebook button on the start screen twice with a preset access token. On the first tap
 * the token is linked to no account, so the dialog tagged unable_to_retrieve_email must appear.
 * After the token is linked to the test email, the second tap must land on the main screen.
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

public class SocialSignInJobTest extends SignInJobs {
    @Test
    public void facebookSignIn_unlinkedAccountRefused_linkedOneLandsOnMain() throws Exception {
        // The phone's Facebook app signed its user in already: the SDK hands its token on without a dialog.
        StartActivityV4 start = startScreen().get();
        // The token string here must match the one passed to linkSocial below, since the link is
        // keyed on it.
        AccessToken facebook = new AccessToken("fb-token-ada", "0", "1001", null, null, null, null, null, null);
        AccessToken.setCurrentAccessToken(facebook);
        start.findViewById(R.id.login_facebook).performClick();
        // The refused path is recognised only by this tagged dialog fragment appearing, not by any
        // on-screen text.
        waitUntil(() -> start.getSupportFragmentManager().findFragmentByTag("unable_to_retrieve_email") != null);

        // Links this token to the test account, so the next tap can resolve an email for it.
        world.signIn.linkSocial("facebook", "fb-token-ada", AppWorld.EMAIL);
        // Installed again so the second tap starts from the same token as the first, whatever the
        // refused attempt did to the current token.
        AccessToken.setCurrentAccessToken(facebook);
        start.findViewById(R.id.login_facebook).performClick();
        assertLandsOnMain(start);
    }
}
