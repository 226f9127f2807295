/*
 * Robolectric tests that drive MainActivity against the local CloudServer and sign-in servers that
 * AppWorld starts. Each test first reports routers online with cloud.routerOnline. It then calls
 * setUpEarlier so the phone already holds a token and an associated router, and only then builds
 * MainActivity. Clicks and cloud work finish later on the main looper or on other threads, so
 * every check after a step goes through waitUntil instead of asserting at once.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.razer.wifi.R;
import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.CreateGuestNetworkReq;
import com.tallavik.cux.activity.AboutActivity;
import com.tallavik.cux.activity.CuxV2SendFeedback;
import com.tallavik.cux.activity.WebViewActivity;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.HelpPage;
import com.velvatec.portal.view.ManualPage;
import com.velvatec.portal.view.PortalStatusHelpPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import stubs.signin.ShadowXml;

/**
 * The app's jobs as a user reaches them, from the launcher or MainActivity, on the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class, qualifiers = "w400dp-h1600dp")
public class AppJobsTest {
    /**
     * ROOT and NODE form one mesh, since j4 gives NODE the parent ROOT and both carry the SSID
     * "Home". OTHER is a separate network named "Cabin".
     */
    private static final String ROOT = "AA:BB:CC:00:00:10";
    private static final String NODE = "AA:BB:CC:00:00:20";
    private static final String OTHER = "AA:BB:CC:00:00:30";

    /**
     * A fresh world for each test: constructing it clears the statically kept active page and
     * starts new servers.
     */
    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
    }

    @After
    public void tearDown() {
        // Stops both servers so the next test's world can start its own.
        world.stop();
    }

    @Test
    public void j1_wrongCredentialsFromTheCloudClearTheTokens() throws Exception {
        world.cloud.routerOnline(AppWorld.router(ROOT, null, "Home"));
        world.setUpEarlier(ROOT);
        // Replaces the token that setUpEarlier obtained. The cloud calls MainActivity makes then
        // carry credentials the test expects the cloud to reject.
        com.velvatec.portal.Config.getInstance().setToken("stale");
        Robolectric.buildActivity(MainActivity.class).setup();
        // After the rejection the app blanks the token; the public key and the page are checked
        // only once that has happened.
        waitUntil(() -> StringUtils.isBlank(com.velvatec.portal.Config.getInstance().getToken()));
        assertTrue(StringUtils.isBlank(com.velvatec.portal.Config.getInstance().getPubKey()));
        waitUntil(() -> PageController.getActivePage() instanceof ManualPage);
    }

    @Test
    public void j4_homeShowsTheNetworkFromTheCloud_andFollowsItsChanges() throws Exception {
        world.cloud.routerOnline(AppWorld.router(ROOT, null, "Home"));
        // Second node of the same network, parented on ROOT.
        world.cloud.routerOnline(AppWorld.router(NODE, ROOT, "Home"));
        world.setUpEarlier(ROOT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> PageController.getActivePage() instanceof AdminHomePage);
        // The guest count view exists only once the home page has filled in its content, so the
        // test reads it only after this wait.
        waitUntil(() -> main.findViewById(R.id.guests_number) != null);
        assertEquals("Home", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(main.getString(R.string.text_portal_status_online_zero_guest), text(main, R.id.network_status_bar));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mesh_portal).getVisibility());
        assertEquals("0", text(main, R.id.guests_number));

        // Another phone adds a guest network; the next refresh shows it.
        CloudSvc.getInstance().createGuestNetwork(CreateGuestNetworkReq.create("Visitors", "welcome1", ROOT), AppWorld.ignored());
        waitUntil(() -> {
            // Each poll moves the main looper 60 s ahead, so a delayed periodic refresh fires;
            // waitUntil's own 100 ms steps would take minutes of polling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            return "1".equals(text(main, R.id.guests_number));
        });
    }

    @Test
    public void j5_switchToAnotherNetworkFromTheProfileScreen() throws Exception {
        world.cloud.routerOnline(AppWorld.router(ROOT, null, "Home"));
        world.cloud.routerOnline(AppWorld.router(OTHER, null, "Cabin"));
        world.setUpEarlier(ROOT);
        world.setUpEarlier(OTHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> PageController.getActivePage() instanceof AdminHomePage);
        waitUntil(() -> "Home".equals(text(main, R.id.toolbar_title)));

        // The avatar starts PortalProfileActivity for a result. Robolectric only records that
        // intent, so the test builds the profile activity from it.
        main.findViewById(R.id.main_avatar).performClick();
        ShadowActivity.IntentForResult profileIntent = shadowOf(main).getNextStartedActivityForResult();
        PortalProfileActivity profile = Robolectric.buildActivity(PortalProfileActivity.class, profileIntent.intent).setup().get();
        // clickText returns false until a clickable "Cabin" row is shown, so waitUntil keeps
        // retrying.
        waitUntil(() -> AppWorld.clickText(profile.getWindow().getDecorView(), "Cabin"));
        assertTrue(profile.isFinishing());
        // Hands the profile's result back to MainActivity by hand, as Robolectric does not route
        // it itself.
        shadowOf(main).receiveResult(profileIntent.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());

        waitUntil(() -> "Cabin".equals(text(main, R.id.toolbar_title)));
        // The choice is persisted as the router's MAC under this key and category.
        assertEquals(OTHER, SharedPrefMgr.loadSharedPref(main, "SpfsBoxSelectedSSN", (String) null, "SpfsCategory"));
    }

    @Test
    public void j24_helpLedHelpFaqFeedbackAndAbout() throws Exception {
        world.cloud.routerOnline(AppWorld.router(ROOT, null, "Home"));
        world.setUpEarlier(ROOT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> PageController.getActivePage() instanceof AdminHomePage);

        main.findViewById(R.id.network_help).performClick();
        waitUntil(() -> main.findViewById(R.id.help_instruction_list) != null);
        ListView help = main.findViewById(R.id.help_instruction_list);
        // Four rows of help are expected; row 1 is the LED entry.
        waitUntil(() -> help.getChildCount() == 4);
        // AppWorld.text ends every line with a newline, hence the trim.
        assertEquals(main.getString(R.string.help_title_led), AppWorld.text(help.getChildAt(1)).trim());
        help.performItemClick(help.getChildAt(1), 1, 1);
        waitUntil(() -> PageController.getActivePage() instanceof PortalStatusHelpPage);
        // Back returns to HelpPage, which builds its list again, so the list is looked up anew
        // before the next click.
        main.onBackPressed();
        waitUntil(() -> PageController.getActivePage() instanceof HelpPage && main.findViewById(R.id.help_instruction_list) != null);
        ListView shownAgain = main.findViewById(R.id.help_instruction_list);
        shownAgain.performItemClick(shownAgain.getChildAt(2), 2, 2);
        // The support row opens a browser-style intent whose data is the support URL.
        assertEquals(main.getString(R.string.support_page_url), shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.main_avatar).performClick();
        PortalProfileActivity profile = Robolectric.buildActivity(PortalProfileActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        waitUntil(() -> AppWorld.clickText(profile.getWindow().getDecorView(), main.getString(R.string.faq)));
        Intent faq = shadowOf(profile).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        // The URL is matched anywhere in the extras' string form, without relying on an extras
        // key.
        assertTrue(faq.getExtras().toString().contains(main.getString(R.string.faq_url)));
        // The profile screen is already populated here, so these clicks need no wait.
        assertTrue(AppWorld.clickText(profile.getWindow().getDecorView(), main.getString(R.string.feedback)));
        assertEquals(CuxV2SendFeedback.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppWorld.clickText(profile.getWindow().getDecorView(), main.getString(R.string.profile_nav_about)));
        assertEquals(AboutActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads a view's text in MainActivity; a missing id or a non-TextView fails the test with an
     * exception.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
