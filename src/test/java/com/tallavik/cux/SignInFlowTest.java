package com.tallavik.cux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.cux.activity.CuxV2ActivityCreateRazerId;
import com.tallavik.cux.activity.SplashActivity;
import com.tallavik.cux.activity.StartActivityV4;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.utils.ConfigurationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.signin.ShadowXml;
import stubs.signin.SignInServer;

/**
 * Sign-in with e-mail and password through the library's screens, started the way the app's
 * Splash starts them, against the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowXml.class)
public class SignInFlowTest {
    private static final String EMAIL = "ada@example.com";
    private static final String PASSWORD = "analytical1";

    private SignInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The start screen sets its title's layout on every layout pass; frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        server = new SignInServer();
        app = RuntimeEnvironment.getApplication();
        // The library keeps these per process; a test before this one in the same JVM had another application.
        ReflectionHelpers.setStaticField(ModelCache.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigurationHelper.class, "instance", null);
        // What the app does at start (App.onCreate), without its social sign-in ids.
        IntentFactory.setAppInfo(app, R.string.application_name_sila, R.drawable.profile_pic, false,
                null, null, null, null, 1500L, false, true, 1, R.drawable.profile_pic);
        CommonCore.init(app, true);
        SynapseSDK sdk = SynapseSDK.GetInstance();
        sdk.SetServerAddress(server.copUrl());
        sdk.SetoAuthAddress(server.oauthUrl());
        sdk.setUtilsURL(server.utilsUrl());
        sdk.Register(EMAIL, PASSWORD, false, "ada_l", "Ada", null, null);
        // A returning user: the e-mail consent question was answered before.
        MarketingItem.setMarketingHasBeenShown(app, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInWithEmailAndPassword_wrongPasswordRefused_thenLandsOnTheAppsIntent() throws Exception {
        File video = new File(app.getCacheDir(), "splashVideo");
        video.createNewFile();
        Intent landing = new Intent().setClassName(app, "com.velvatec.portal.MainActivity");
        Intent auth = IntentFactory.CreateAuthIntent(app, landing, true, 1, true, false,
                Uri.fromFile(video).toString(), true, false);

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, auth).setup().get();
        Intent start = waitForStarted(splash);
        assertEquals(StartActivityV4.class.getName(), start.getComponent().getClassName());

        final StartActivityV4 screen = Robolectric.buildActivity(StartActivityV4.class, start).setup().get();
        tap(screen, R.id.signIn);
        ((EditText) screen.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) screen.findViewById(R.id.password)).setText("analytical2");
        tap(screen, R.id.actual_signup_signin);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView message = screen.findViewById(R.id.snackbar_text);
                return message != null && app.getString(R.string.cux_auth_error_msg).equals(message.getText().toString());
            }
        });
        assertTrue(ModelCache.getInstance(app).getAuthenticationModel().getOwnAccount() == null);

        ((EditText) screen.findViewById(R.id.password)).setText(PASSWORD);
        tap(screen, R.id.actual_signup_signin);
        Intent idStep = waitForStarted(screen);
        assertEquals(CuxV2ActivityCreateRazerId.class.getName(), idStep.getComponent().getClassName());
        assertNotNull(ModelCache.getInstance(app).getAuthenticationModel().getOwnAccount());

        // The ID is set already, so the ID step hands straight on to the app's landing intent.
        CuxV2ActivityCreateRazerId id = Robolectric.buildActivity(CuxV2ActivityCreateRazerId.class, idStep).setup().get();
        assertEquals("com.velvatec.portal.MainActivity", shadowOf(id).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps one of the library's buttons, whose label takes the clicks. */
    private static void tap(Activity activity, int buttonId) {
        View label = activity.findViewById(buttonId).findViewById(R.id.textView);
        assertTrue(shadowOf(label).checkedPerformClick());
    }

    private Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Runs the main looper, background tasks and delayed posts until the condition holds. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
