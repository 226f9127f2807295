/*
 * Robolectric tests that drive the account tasks through the real screens. setUp pauses frame
 * callbacks, clears the account library's singletons, seeds the model and signs in through
 * AppWorld, keeping the main activity in main. Each step reads the intent the current activity
 * started and builds the next activity from it; then waitUntil polls until the screen text or the
 * cached account state shows the result. The helpers chain as openProfile, openAccount and
 * openPasswordScreen, and results are read back from world.signIn or the cached model. The start
 * field is written only by consentOnSigningInAgain, and backInTheApp needs it.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.clickText;
import static com.velvatec.portal.AppWorld.text;
import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.razer.wifi.R;
import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.cux.activity.CuxV4EditEmail2;
import com.tallavik.cux.activity.CuxV2ActivityCreateRazerId;
import com.tallavik.cux.activity.LogoutOrSSOScreen;
import com.tallavik.cux.activity.StartActivityV4;
import com.tallavik.cux.base.CommonConstants;
import com.tallavik.cux.activity.CuxV4EditPassword;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.content_provider.RazerAuthorizeActivity;
import com.tallavik.cux.content_provider.RazerInfo;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.concurrent.FutureTask;

import android.app.IntentService;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.widget.TextView;

import com.tallavik.cux.activity.AboutActivity;
import com.velvatec.libcore.StringUtils;
import com.tallavik.cux.activity.ActivitySoftwareLicenses;
import com.tallavik.cux.activity.ContactPermissionGDPR;
import com.tallavik.cux.activity.CuxV2SendFeedback;
import com.tallavik.cux.activity.WebViewActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.services.IntentServiceMarketingExplicitDecline;
import com.tallavik.cux.services.IntentServiceNewsLetter;
import org.robolectric.android.controller.ActivityController;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.signin.ShadowXml;

/**
 * The account jobs as a user reaches them: the toolbar avatar opens the profile screen, its account row the
 * account screen; on the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class, qualifiers = "w400dp-h1600dp")
public class AccountJobsTest {
    /**
     * This is built fresh in setUp for each test and stopped in tearDown.
     */
    private AppWorld world;
    /**
     * Tests that sign in again replace this field, and openProfile always clicks the avatar on
     * whatever it holds.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The start screen sets its title's layout on every layout pass; frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // This gives each frame 16 ms of clock time.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The account library keeps the first application it meets and the last session in statics.
        ReflectionHelpers.setStaticField(ModelCache.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigurationHelper.class, "instance", null);
        // The model is fetched once before the world is built, so the cleared cache is recreated
        // with the Robolectric application.
        model();
        world = new AppWorld();
        // Every test starts from the main activity this returns.
        main = world.signInFromSplash();
    }

    @After
    public void tearDown() {
        // The next test builds a new world in setUp.
        world.stop();
    }

    /**
     * Goes through ModelCache on each call, so it returns whatever model the cache holds at that
     * moment.
     */
    private static SynapseAuthenticationModel model() {
        return ModelCache.getInstance(RuntimeEnvironment.getApplication()).getAuthenticationModel();
    }

    private PortalProfileActivity openProfile() throws Exception {
        main.findViewById(R.id.main_avatar).performClick();
        // The avatar starts the profile screen for a result, so the intent comes from the
        // for-result queue.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        PortalProfileActivity profile = Robolectric.buildActivity(PortalProfileActivity.class, intent).setup().get();
        waitUntil(() -> text(screen(profile)).contains("@example.com"));
        return profile;
    }

    /**
     * Opens a fresh profile screen and then the account screen behind its user-name row; j8 relies
     * on this to load the data again.
     */
    private PortalAccountActivity openAccount() throws Exception {
        PortalProfileActivity profile = openProfile();
        // The click is retried inside waitUntil because the row exists only after the profile has
        // loaded.
        waitUntil(() -> clickText(screen(profile), "ada_l"));
        PortalAccountActivity account = Robolectric.buildActivity(PortalAccountActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        // The account screen counts as loaded once the signed-in e-mail appears.
        waitUntil(() -> text(screen(account)).contains(AppWorld.EMAIL));
        return account;
    }

    private CuxV4EditPassword openPasswordScreen() throws Exception {
        PortalAccountActivity account = openAccount();
        assertTrue(clickText(screen(account), account.getString(R.string.account_row_password)));
        CuxV4EditPassword edit = Robolectric.buildActivity(CuxV4EditPassword.class, shadowOf(account).getNextStartedActivity()).setup().get();
        // The save item exists only after the screen's toolbar menu has been built.
        waitUntil(() -> edit.findViewById(R.id.saveItem) != null);
        return edit;
    }

    /** The next screen of this class that the activity started, skipping others. */
    private static Intent started(Activity by, Class<? extends Activity> screen) throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent that matched.
        waitUntil(() -> (next[0] = shadowOf(by).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    private static View screen(Activity activity) {
        // The decor view is the root of the whole window, so text and clickText search everything
        // on screen.
        return activity.getWindow().getDecorView();
    }

    /**
     * Edits four fields on the account screen, waiting after each one until the cached account
     * data holds it, then checks them on a freshly opened account screen and in the model.
     */
    @Test
    public void j8_editProfile_avatarNicknameGenderBirthday_shownAgainAfterReload() throws Exception {
        PortalAccountActivity account = openAccount();

        assertTrue(clickText(screen(account), account.getString(R.string.account_row_nickname)));
        // The nickname row opens a MaterialDialog with an input field; it is the latest dialog.
        MaterialDialog nickname = (MaterialDialog) ShadowDialog.getLatestDialog();
        nickname.getInputEditText().setText("Countess");
        nickname.getActionButton(DialogAction.POSITIVE).performClick();
        // The test waits on the cached account data, not the dialog, so the value has really been
        // saved.
        waitUntil(() -> "Countess".equals(Constants.cachedAccountData.GetNickname()));

        assertTrue(clickText(screen(account), account.getString(R.string.account_row_gender)));
        MaterialDialog gender = (MaterialDialog) ShadowDialog.getLatestDialog();
        gender.setSelectedIndex(1);
        gender.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> Constants.cachedAccountData.HasGender());

        assertTrue(clickText(screen(account), account.getString(R.string.account_row_birthday)));
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(1990, 11, 10);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Constants.cachedAccountData.HasBirthdate());

        // The camera button starts the cropper for a result; the cropper in turn starts a picker
        // for a result, which the test answers with the PNG from picture.
        account.findViewById(R.id.profile_nav_header_camera_button).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(account)));
        assertTrue(clickText(screen(cropper), "Crop"));
        // The cropper's own result code and intent are passed back to the account screen, just as
        // the system would deliver them.
        shadowOf(account).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The avatar counts as saved once its URL points at world.signIn's address rather than a
        // local file.
        waitUntil(() -> Constants.cachedAccountData.HasAvatarUrl() && Constants.cachedAccountData.GetAvatarUrl().startsWith(world.signIn.copUrl()));

        // openAccount starts again from main, so this text comes from a reload and not from the
        // edited screen.
        String shown = text(screen(openAccount()));
        assertTrue(shown, shown.contains("Countess\n"));
        // The label and its value are expected as consecutive lines of the screen text.
        assertTrue(shown, shown.contains(account.getString(R.string.account_row_gender) + "\nFemale\n"));
        // The date is formatted with the default locale's date format, to match what the screen
        // shows.
        assertTrue(shown, shown.contains(DateFormat.getDateInstance().format(new GregorianCalendar(1990, 11, 10).getTime())));
        assertTrue(model().getCachedUserData().GetAvatarUrl().startsWith(world.signIn.copUrl() + "/avatar/"));
    }

    @Test
    public void j5_resendTheVerificationEmail_thenAlreadyVerified() throws Exception {
        PortalAccountActivity account = openAccount();
        assertTrue(clickText(screen(account), account.getString(R.string.cux_v2_resend_code)));
        waitUntil(() -> text(screen(account)).contains(account.getString(R.string.cux_toast_text_sent_activity_verify_account)));
        // The verification link for the address is opened on world.signIn, and this returns true
        // when one was found.
        assertTrue(world.signIn.openVerificationLink(AppWorld.EMAIL));

        assertTrue(clickText(screen(account), account.getString(R.string.cux_v2_resend_code)));
        waitUntil(() -> text(screen(account)).contains(account.getString(R.string.email_has_bee_verified)));
        PortalProfileActivity profile = openProfile();
        // The profile drops its unverified marker once it has reloaded.
        waitUntil(() -> !text(screen(profile)).contains(account.getString(R.string.unverified)));
        // A newly opened account screen hides the resend block.
        assertEquals(View.GONE, openAccount().findViewById(R.id.resendUI).getVisibility());
    }

    @Test
    public void j6_changeEmail_aTakenOneRefused_aNewOneAddedAndMadePrimary() throws Exception {
        // Registers a second account so that its e-mail is taken.
        SynapseSDK.GetInstance().Register("grace@example.com", "hopper123", false, "grace_h", "Grace", null, null);
        PortalAccountActivity account = openAccount();
        assertTrue(clickText(screen(account), account.getString(R.string.account_row_email)));
        ShadowActivity.IntentForResult change = shadowOf(account).getNextStartedActivityForResult();
        CuxV4EditEmail2 edit = Robolectric.buildActivity(CuxV4EditEmail2.class, change.intent).setup().get();

        waitUntil(() -> edit.findViewById(R.id.saveItem) != null);
        ((EditText) edit.findViewById(R.id.email1)).setText("grace@example.com");
        edit.findViewById(R.id.saveItem).performClick();
        waitUntil(() -> text(screen(edit)).contains(edit.getString(R.string.cux_v5_email_already_taken)));
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.email1)).setText("ada.lovelace@example.com");
        edit.findViewById(R.id.saveItem).performClick();
        waitUntil(edit::isFinishing);
        shadowOf(account).receiveResult(change.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil(() -> text(screen(account)).contains("ada.lovelace@example.com"));
        // The model's cached primary e-mail login must now be the new address.
        assertEquals("ada.lovelace@example.com", model().getCachedUserData().GetPrimaryEmail().Login);
        assertTrue(text(screen(openProfile())).contains("ada.lovelace@example.com"));
    }

    @Test
    public void j7_changePassword_aWrongCurrentOneRefused() throws Exception {
        CuxV4EditPassword edit = openPasswordScreen();
        ((EditText) edit.findViewById(R.id.existingPassword)).setText("difference1");
        ((EditText) edit.findViewById(R.id.password1)).setText("Babbage-1842");
        ((EditText) edit.findViewById(R.id.password2)).setText("Babbage-1842");
        edit.findViewById(R.id.saveItem).performClick();
        waitUntil(() -> text(screen(edit)).contains(edit.getString(R.string.cux_v5_invalid_password)));
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.existingPassword)).setText(AppWorld.PASSWORD);
        edit.findViewById(R.id.saveItem).performClick();
        waitUntil(edit::isFinishing);
        // Logging in again through the model with the new password shows that the server accepted
        // the change.
        assertEquals(SynapseAuthenticationModel.Code.OK, model().LoginWithEmail(AppWorld.EMAIL, "Babbage-1842", "machine", null, null).first.code);
    }

    @Test
    public void j15_tokenProviderAnswersAnotherAppWithTheSignedInAccountsToken() throws Exception {
        world.signIn.addClient("arcade", null, "Arcade", world.signIn.url("logo.png"));
        ContentResolver otherApp = RuntimeEnvironment.getApplication().getContentResolver();
        // The parameters travel as a selection pattern with its arguments, in the order client id,
        // scopes, redirect URL, secret and package.
        Cursor hasApp = otherApp.query(Uri.parse("content://" + RazerInfo.PROVIDER_NAME + "/hasApp"), null,
                "KEY_CLIENT_ID=%s&KEY_SCOPES_ARRAY=%s&KEY_REDIRECT_URL=%s&KEY_CLIENT_SECRET_KEY=%s&KEY_PACKAGE=%s",
                new String[]{"arcade", "[email, profile]", "arcade://signed-in", "null", "com.example.arcade"}, null);
        assertTrue(hasApp.moveToFirst());
        // Column 0 holds the response type.
        assertEquals(RazerInfo.Entry.RESPONSE_TYPE_APP_INFO, hasApp.getString(0));

        // The tokens query runs on its own thread, because the test confirms on the authorize
        // screen while the query is still running.
        FutureTask<Cursor> tokens = new FutureTask<>(() -> otherApp.query(Uri.parse("content://" + RazerInfo.PROVIDER_NAME + "/tokens"), null, null, null, null));
        new Thread(tokens).start();
        RazerAuthorizeActivity authorize = Robolectric.buildActivity(RazerAuthorizeActivity.class,
                AppWorld.startedBy(main)).setup().get();
        // The requested scope appears on screen as EMAIL.
        assertTrue(text(screen(authorize)).contains("Arcade will have access to:\nEMAIL\n"));
        assertTrue(clickText(screen(authorize), authorize.getString(R.string.ok)));
        waitUntil(tokens::isDone);
        Cursor token = tokens.get();
        assertTrue(token.moveToFirst());
        assertEquals(RazerInfo.Entry.RESPONSE_TYPE_TOKEN, token.getString(0));
        // Column 1 holds the token, which world.signIn maps to the account e-mail and the client
        // id.
        assertArrayEquals(new String[]{AppWorld.EMAIL, "arcade"}, world.signIn.accessTokenHolder(token.getString(1)));
        // Column 4 returns the scopes string as it was sent.
        assertEquals("[email, profile]", token.getString(4));
    }

    @Test
    public void j1_wrongCredentialsFromTheCloud_theLandingGetsANewTokenFromTheSameCloud() throws Exception {
        // The test waits for the first token, so that setting a stale one is not overwritten by
        // the sign-in still in progress.
        waitUntil(() -> !StringUtils.isBlank(com.velvatec.portal.Config.getInstance().getToken()));
        // The app opens again with a token that the cloud no longer takes: the refusal clears the tokens and the
        // landing asks the same cloud again.
        com.velvatec.portal.Config.getInstance().setToken("stale");
        // A new main activity stands for the app opening again; main is replaced so later helpers
        // use it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !StringUtils.isBlank(com.velvatec.portal.Config.getInstance().getToken())
                && !com.velvatec.portal.Config.getInstance().getToken().equals("stale"));
    }

    @Test
    public void j14_j13_signOutToTheSwitchScreen_thenSwitchAccount() throws Exception {
        SynapseSDK.GetInstance().Register("grace@example.com", "hopper123", false, "grace_h", "Grace", null, null);
        LogoutOrSSOScreen switcher = signOut();
        // Signing out clears the model's own account, but one account of the app's type stays in
        // the account manager.
        assertNull(model().getOwnAccount());
        assertEquals(1, model().mAccountManager.getAccountsByType(CommonConstants.getAccountType(switcher)).length);
        // The switch screen lists the user name, then the e-mail on the next line.
        assertTrue(text(screen(switcher)).contains("ada_l\n" + AppWorld.EMAIL));

        // Another account: signed in on the start screen.
        assertTrue(clickText(screen(switcher), switcher.getString(R.string.cux_label_create_account)));
        // main now holds the activity opened after signing in as the second account; later calls
        // to openProfile use it.
        main = AppWorld.signInOnStartScreen(started(switcher, StartActivityV4.class), "grace@example.com", "hopper123");
        // The sign-out cleared the cloud token; the landing gets one for this account.
        waitUntil(() -> !StringUtils.isBlank(com.velvatec.portal.Config.getInstance().getToken()));
        assertTrue(text(screen(openProfile())).contains("grace_h"));

        // Back to the first: picked from the accounts on the phone.
        LogoutOrSSOScreen accounts = signOut();
        // The click is retried until the stored account's row has appeared.
        waitUntil(() -> clickText(screen(accounts), "ada_l"));
        // Signing in from the list goes through the account-creation screen, which then starts the
        // main activity.
        assertTrue(clickText(screen(accounts), accounts.getString(R.string.cux_v2_signin_caps)));
        CuxV2ActivityCreateRazerId id = Robolectric.buildActivity(CuxV2ActivityCreateRazerId.class,
                started(accounts, CuxV2ActivityCreateRazerId.class)).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, started(id, MainActivity.class)).setup().get();
        assertTrue(text(screen(openProfile())).contains("ada_l"));
    }

    @Test
    public void j7_changePassword_afterTheSessionDied_notSavedUntilRefreshed() throws Exception {
        CuxV4EditPassword edit = openPasswordScreen();
        // A day passes: the server's session and access token die, and the phone's cached token is old.
        world.signIn.passTime(25 * 3600);
        // The phone's last refresh time moves back by the same 25 hours, 90,000,000 ms, so its
        // cached token also counts as old.
        SynapseAuthenticationModel.lastCopSessionRefresh -= 25 * 3600 * 1000L;
        ((EditText) edit.findViewById(R.id.existingPassword)).setText(AppWorld.PASSWORD);
        ((EditText) edit.findViewById(R.id.password1)).setText("Babbage-1842");
        ((EditText) edit.findViewById(R.id.password2)).setText("Babbage-1842");
        edit.findViewById(R.id.saveItem).performClick();
        waitUntil(() -> text(screen(edit)).contains(edit.getString(R.string.cux_v5_unable_to_update_profile)));
        assertFalse(edit.isFinishing());

        // The fields are unchanged; the second press finishes the screen.
        edit.findViewById(R.id.saveItem).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(SynapseAuthenticationModel.Code.OK, model().LoginWithEmail(AppWorld.EMAIL, "Babbage-1842", "machine", null, null).first.code);
    }

    @Test
    public void j11_marketingConsent_accepted_theChosenNewslettersSaved() throws Exception {
        ContactPermissionGDPR consent = consentOnSigningInAgain();
        consent.findViewById(R.id.yes).performClick();
        SignInJobs.tap(consent, R.id.next);
        // The click is retried until the list has loaded.
        waitUntil(() -> clickText(screen(consent), "Portal news"));
        assertTrue(clickText(screen(consent), "Partner deals"));
        SignInJobs.tap(consent, R.id.next);
        waitUntil(consent::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        Map<String, Boolean> chosen = new LinkedHashMap<>();
        chosen.put("portal_news", true);
        chosen.put("partner_deals", false);
        // addNewsletter gave the two newsletters false and true; after one tap on each, the saved
        // choices are the opposite.
        assertEquals(chosen, world.signIn.newsletterChoices(AppWorld.EMAIL));
        // The cache records that the consent question has been answered, as true.
        assertEquals(Boolean.TRUE, MarketingItem.hasBeenShownMarketingConsentCache(consent));
        backInTheApp();
    }

    @Test
    public void j11_marketingConsent_declined_noNewsletterKept() throws Exception {
        ContactPermissionGDPR consent = consentOnSigningInAgain();
        consent.findViewById(R.id.no).performClick();
        SignInJobs.tap(consent, R.id.next);
        assertTrue(consent.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(consent).getResultCode());
        // The decline is sent by a service the consent screen started, so the test runs it before
        // checking the server.
        runService(consent, IntentServiceMarketingExplicitDecline.class);
        // Before the answer the choices were null; after a decline they are an empty map.
        assertEquals(Collections.emptyMap(), world.signIn.newsletterChoices(AppWorld.EMAIL));
        assertEquals(Boolean.FALSE, MarketingItem.hasBeenShownMarketingConsentCache(consent));
        backInTheApp();
    }

    /**
     * The start screen controller; backInTheApp uses it, so consentOnSigningInAgain must run
     * first.
     */
    private ActivityController<StartActivityV4> start;

    /** Signs out, and in again on the start screen: the sign-out forgot the e-mail consent answer, so the question comes. */
    private ContactPermissionGDPR consentOnSigningInAgain() throws Exception {
        // The e-mail preference address points at world.signIn, and two newsletters are offered.
        MarketingItem.URL = world.signIn.url("emailpref");
        world.signIn.addNewsletter("portal_news", "Portal news", false);
        world.signIn.addNewsletter("partner_deals", "Partner deals", true);
        LogoutOrSSOScreen switcher = signOut();
        assertTrue(clickText(screen(switcher), switcher.getString(R.string.cux_label_create_account)));
        // The controller is kept in start so backInTheApp can pause and resume the same screen.
        start = Robolectric.buildActivity(StartActivityV4.class, started(switcher, StartActivityV4.class)).setup();
        SignInJobs.signIn(start, AppWorld.EMAIL);
        Intent asked = SignInJobs.opened(start.get(), ContactPermissionGDPR.class).intent;
        ContactPermissionGDPR consent = Robolectric.buildActivity(ContactPermissionGDPR.class, asked).setup().get();
        // Null shows that no answer has been stored yet.
        assertNull(world.signIn.newsletterChoices(AppWorld.EMAIL));
        // The newsletter service the consent screen started is run before the screen is handed
        // back.
        runService(consent, IntentServiceNewsLetter.class);
        return consent;
    }

    /** The start screen, shown again once the question is answered, hands on to the app. */
    private void backInTheApp() throws Exception {
        // Pausing and resuming stands for coming back to the start screen, which then starts the
        // main activity.
        start.pause().resume();
        started(start.get(), MainActivity.class);
    }

    /** Runs the service of this class that the activity started, off the main thread as Android does. */
    private static void runService(Activity by, Class<? extends IntentService> service) throws Exception {
        // Services started for other classes, and intents without a component, are skipped.
        Intent next;
        do {
            next = shadowOf(by).getNextStartedService();
        } while (next.getComponent() == null || !next.getComponent().getClassName().equals(service.getName()));
        // The loop variable is reassigned, so a copy is needed for the lambda to capture.
        Intent intent = next;
        IntentService running = Robolectric.buildIntentService(service, intent).create().get();
        // onHandleIntent is protected and would otherwise run on the service's worker thread, so
        // it is called through reflection on a thread of its own.
        FutureTask<Object> work = new FutureTask<>(() -> ReflectionHelpers.callInstanceMethod(running, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
        new Thread(work).start();
        waitUntil(work::isDone);
        // get throws any exception from the handler, wrapped in an ExecutionException.
        work.get();
    }

    @Test
    public void j16_sendFeedback_theStandInReceivesTheText() throws Exception {
        PortalProfileActivity profile = openProfile();
        waitUntil(() -> clickText(screen(profile), profile.getString(R.string.feedback)));
        CuxV2SendFeedback feedback = Robolectric.buildActivity(CuxV2SendFeedback.class, started(profile, CuxV2SendFeedback.class)).setup().get();
        Menu menu = ((Toolbar) feedback.findViewById(R.id.toolbar)).getMenu();
        // Both the menu item and the tagged field appear only after setup, so the test waits for
        // them.
        waitUntil(() -> menu.findItem(R.id.action_settings) != null && screen(feedback).findViewWithTag(0) != null);
        assertFalse(menu.findItem(R.id.action_settings).isEnabled());
        ((EditText) screen(feedback).findViewWithTag(0)).setText("A guest network per router, please.");
        assertTrue(menu.findItem(R.id.action_settings).isEnabled());
        menu.performIdentifierAction(R.id.action_settings, 0);
        waitUntil(feedback::isFinishing);
        // The first report world.signIn received is the one checked.
        Map<String, String> report = world.signIn.feedbackReports().get(0);
        assertEquals("A guest network per router, please.", report.get("description"));
        assertEquals("2", report.get("category"));
        assertEquals(model().getRazerUser().GetId(), report.get("razer_id"));
    }

    @Test
    public void j17_aboutScreen_itsLinksOpenTheFeedbackFormAndTheTermsPages() throws Exception {
        PortalProfileActivity profile = openProfile();
        waitUntil(() -> clickText(screen(profile), profile.getString(R.string.profile_nav_about)));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(profile, AboutActivity.class)).setup().get();
        assertTrue(text(screen(about)).contains(about.getString(R.string.copyright_razer_inc)));

        SignInJobs.tap(about, R.id.button_send_feedback);
        Intent feedback = started(about, CuxV2SendFeedback.class);
        // The feedback intent names the main activity as its landing page.
        assertEquals(MainActivity.class.getName(), IntentFactory.getLandingPageIntent(feedback).getComponent().getClassName());
        assertEquals(about.getString(R.string.cux_terms_of_service_2),
                link(about, R.id.termsOfService, WebViewActivity.class).getStringExtra(IntentFactory.EXTRA_PAGE_URL));
        assertEquals(about.getString(R.string.cux_url_privacy_policy),
                link(about, R.id.privacyPolicy, WebViewActivity.class).getStringExtra(IntentFactory.EXTRA_PAGE_URL));
        // The software notice link is checked only for the screen it opens.
        link(about, R.id.softwareNotice, ActivitySoftwareLicenses.class);
    }

    /** Taps the link in the text view; returns the screen it opened, which must be of this class. */
    private static Intent link(Activity activity, int textId, Class<? extends Activity> screen) throws Exception {
        // The first clickable span in the text is called directly, as a tap on the link would.
        TextView view = activity.findViewById(textId);
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        // The activity that opened is read from the next intent this activity started.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return opened;
    }

    /** Signs out from the profile screen; returns the account switcher that opens. */
    private LogoutOrSSOScreen signOut() throws Exception {
        // The logout row asks for confirmation in a dialog, and its positive button signs out.
        PortalProfileActivity profile = openProfile();
        waitUntil(() -> clickText(screen(profile), profile.getString(R.string.cux_v6_logout_from_app)));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LogoutOrSSOScreen switcher = Robolectric.buildActivity(LogoutOrSSOScreen.class, started(profile, LogoutOrSSOScreen.class)).setup().get();
        // Signing out finishes the profile screen.
        assertTrue(profile.isFinishing());
        return switcher;
    }

    private static Uri picture(Activity activity) throws Exception {
        // The image is written to the app's cache directory.
        File file = new File(activity.getCacheDir(), "portrait.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // A 300 by 200 bitmap is written as PNG, a lossless format that ignores the quality
            // value.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
