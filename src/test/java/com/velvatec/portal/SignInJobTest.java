/*
 * Runs the sign-in job end to end. AppWorld signs in from the splash and returns MainActivity,
 * which has to reach the manual setup page with a non-blank stored token and a logged-in account
 * model. The avatar then opens the profile activity, whose sign-out is confirmed in its dialog.
 * Sign-out is checked by the intent it starts (the logout screen, carrying MainActivity as its
 * landing page), by the profile finishing, and by both the model and the token being cleared.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.razer.wifi.R;
import com.tallavik.cux.activity.LogoutOrSSOScreen;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.view.ManualPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.signin.ShadowXml;

/**
 * J1 as the app joins it: the launcher hands over to the account screens, which sign in and open MainActivity; the
 * profile screen signs out. Its own class, so that the account library starts in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class, qualifiers = "w400dp-h1600dp")
public class SignInJobTest {
    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void j1_signInFromTheLauncher_landsOnSetup_thenSignOutFromTheProfileScreen() throws Exception {
        // The consumer passed to signInFromSplash does nothing with the screen it receives.
        MainActivity main = world.signInFromSplash(screen -> { });
        waitUntil(() -> PageController.getActivePage() instanceof ManualPage);
        assertFalse(StringUtils.isBlank(com.velvatec.portal.Config.getInstance().getToken()));
        assertTrue(model().isLoggedIn());

        main.findViewById(R.id.main_avatar).performClick();
        // Robolectric does not start activities itself, so the profile is built from the intent
        // that MainActivity started for a result.
        PortalProfileActivity profile = Robolectric.buildActivity(PortalProfileActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Draining the queue here means the next intent read after sign-out is the one the
        // sign-out started.
        while (shadowOf(profile).getNextStartedActivity() != null) {
            // What was started before the sign-out is not its doing.
        }
        waitUntil(() -> AppWorld.clickText(profile.getWindow().getDecorView(), main.getString(R.string.cux_v6_logout_from_app)));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = AppWorld.startedBy(profile);
        assertEquals(LogoutOrSSOScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), IntentFactory.getLandingPageIntent(next).getComponent().getClassName());
        assertTrue(profile.isFinishing());
        assertFalse(model().isLoggedIn());
        assertTrue(StringUtils.isBlank(com.velvatec.portal.Config.getInstance().getToken()));
    }

    /**
     * The model is looked up in the library's cache on each call, so both checks read its state at
     * that moment.
     */
    private static SynapseAuthenticationModel model() {
        return ModelCache.getInstance(RuntimeEnvironment.getApplication()).getAuthenticationModel();
    }

}
