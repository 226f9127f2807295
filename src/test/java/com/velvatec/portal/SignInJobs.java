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
import java.util.function.Consumer;

import stubs.signin.ShadowXml;

/**
 * The sign-in jobs from the app's launcher, through the account library's screens, on the sign-in stand-in: one job
 * a class, since the library's singletons hold the application they started with and each class gets its own JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class, qualifiers = "w400dp-h1600dp")
abstract class SignInJobs {
    AppWorld world;

    @Before
    public void setUp() throws Exception {
        // The start screen sets its title's layout on every layout pass; frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        world = new AppWorld();
        TosModel.URL = world.signIn.url("tos");
        MarketingItem.URL = world.signIn.url("emailpref");
        OOBECreateAccountPresenter.ID_CHECK_URL = world.signIn.copUrl();
    }

    @After
    public void tearDown() {
        world.stop();
    }

    /** Splash, then the library's splash, then its start screen. */
    static ActivityController<StartActivityV4> startScreen() throws Exception {
        Intent next = afterSplash(StartActivityV4.class);
        ActivityController<StartActivityV4> start = Robolectric.buildActivity(StartActivityV4.class, next).setup();
        // Drop what the splash screens left in the queue of started activities.
        while (shadowOf(start.get()).getNextStartedActivity() != null) {
            continue;
        }
        return start;
    }

    /** The account screen that the library's splash opens when the launcher starts. */
    static Intent afterSplash(Class<?> screen) throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent auth = opened(splash, SplashActivity.class).intent;
        ActivityController<SplashActivity> accountSplash = Robolectric.buildActivity(SplashActivity.class, auth).setup();
        Intent next = opened(accountSplash.get(), screen).intent;
        // The splash finishes once it has handed on.
        accountSplash.pause().stop().destroy();
        return next;
    }

    /** Signs in on the start screen with this e-mail and password. */
    static StartActivityV4 signIn(ActivityController<StartActivityV4> controller, String email) {
        StartActivityV4 start = controller.get();
        tap(start, R.id.signIn);
        type(start, R.id.email, email);
        type(start, R.id.password, AppWorld.PASSWORD);
        tap(start, R.id.actual_signup_signin);
        return start;
    }

    static String snackbar(Activity activity) {
        TextView message = activity.findViewById(R.id.snackbar_text);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * The next activity of this class that was started. The started activities are one queue for the whole
     * application, in which the account screens' own restarts of the start screen also stand: others are passed.
     */
    static ShadowActivity.IntentForResult opened(Activity activity, Class<?> screen) throws Exception {
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (asked[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && asked[0].intent.getComponent().getClassName().equals(screen.getName()));
        return asked[0];
    }

    /** Taps one of the library's buttons, whose label takes the clicks. */
    static void tap(Activity activity, int buttonId) {
        activity.findViewById(buttonId).findViewById(R.id.textView).performClick();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The terms screen the start screen opened, fed by the terms service, agreed to and handed back. */
    static void agreeToTerms(StartActivityV4 start) throws Exception {
        agreeToTerms(start, terms -> { });
    }

    /** The same, with a look at the terms screen before the user agrees. */
    static void agreeToTerms(StartActivityV4 start, Consumer<TermsOfConditionGDPRSimple> read) throws Exception {
        ShadowActivity.IntentForResult asked = opened(start, TermsOfConditionGDPRSimple.class);
        Robolectric.buildIntentService(TOSGetIntentService.class, shadowOf(start).getNextStartedService()).handleIntent();
        TermsOfConditionGDPRSimple terms = Robolectric.buildActivity(TermsOfConditionGDPRSimple.class, asked.intent).setup().get();
        read.accept(terms);
        tap(terms, R.id.iagree);
        shadowOf(start).receiveResult(asked.intent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
    }

    /** The ID step after sign-in hands on to the app's landing intent once nothing is missing. */
    static void assertLandsOnMain(Activity signIn) throws Exception {
        Intent idStep = opened(signIn, CuxV2ActivityCreateRazerId.class).intent;
        CuxV2ActivityCreateRazerId id = Robolectric.buildActivity(CuxV2ActivityCreateRazerId.class, idStep).setup().get();
        opened(id, MainActivity.class);
    }

    static SynapseAuthenticationModel model() {
        return ModelCache.getInstance(RuntimeEnvironment.getApplication()).getAuthenticationModel();
    }
}
