/*
 * Drives the router settings page with Robolectric, starting from MainActivity on the admin home
 * page for one online router. Each test opens the settings page with the portal button, changes
 * switches or fields, presses the toolbar Apply, and then checks the master router in a network
 * that NetInfoProvider fetches afresh. setUp must run first, because the private helpers read the
 * MainActivity it builds, and tearDown stops the AppWorld after every test. The static apply,
 * master and network helpers hold no state of this class, so other tests in the package can call
 * them.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.razer.wifi.R;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.data.WifiBand;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.PortalSettingsPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubs.signin.ShadowXml;

/**
 * The router settings page's jobs (Wi-Fi, web GUI, beamforming), from the home page, on the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class, qualifiers = "w400dp-h1600dp")
public class SettingsJobsTest {
    /**
     * Address of the one router that setUp brings online and passes to setUpEarlier; the tests
     * never read it themselves.
     */
    static final String ROOT = "AA:BB:CC:00:00:10";

    private AppWorld world;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        // The router goes online under the name Home before the activity is built, and j6 expects
        // the 5 GHz field to read Home_5GHZ on top of that name.
        world.cloud.routerOnline(AppWorld.router(ROOT, null, "Home"));
        world.setUpEarlier(ROOT);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setUp returns only once the admin home page is active and its portal button exists,
        // since openRouterSettings clicks that button.
        waitUntil(() -> PageController.getActivePage() instanceof AdminHomePage && main.findViewById(R.id.portal_button) != null);
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void j6_separateBandsWithNewNamesAndAnOpen5G() throws Exception {
        openRouterSettings();
        ((SwitchCompat) main.findViewById(R.id.separate_network_enabled_switch)).setChecked(true);
        // Turning the bands apart fills the 5 GHz name field before anything is typed into it.
        assertEquals("Home_5GHZ", ((EditText) main.findViewById(R.id.ssid_5g_edit)).getText().toString());
        ((EditText) main.findViewById(R.id.ssid_2g_edit)).setText("Attic");
        ((SwitchCompat) main.findViewById(R.id.security_mode_5g_switch)).setChecked(false);
        apply();
        // Each poll advances the main looper ten seconds so that delayed work after Apply runs,
        // and the wait ends when the Apply button is no longer shown.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return !main.findViewById(R.id.apply_settings).isShown();
        });
        // Values are read back from a fresh cloud fetch rather than from the page: 2.4 GHz renamed
        // Attic, 5 GHz keeping Home_5GHZ with security off.
        Portal portal = master();
        assertEquals("Attic", portal.getAccessPoint(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_WLAN).getSsid());
        AccessPoint ap5g = portal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
        assertEquals("Home_5GHZ", ap5g.getSsid());
        assertFalse(ap5g.isSecure());
    }

    @Test
    public void j6_aShortPasswordIsRefused() throws Exception {
        openRouterSettings();
        ((EditText) main.findViewById(R.id.password_2g_edit)).setText("short");
        apply();
        waitUntil(() -> AppWorld.text(main.getWindow().getDecorView()).contains(main.getString(R.string.invalid_bands_password_message)));
        // After the page refuses a five-character password, the cloud still holds secret123 for
        // 2.4 GHz.
        assertEquals("secret123", master().getAccessPoint(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_WLAN).getPassword());
    }

    @Test
    public void j7_webGuiOffAfterSetup_thenOnFromTheSettingsPage() throws Exception {
        // Setup turned the router's web GUI off over Bluetooth and left the cloud to be told: the home page tells it.
        com.velvatec.portal.Config.getInstance().setWebUISync(true);
        // Each poll advances the looper sixty seconds until needSyncWebUI turns false, so the home
        // page has had time to push the web GUI state.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            return !com.velvatec.portal.Config.getInstance().needSyncWebUI();
        });
        // After that sync the cloud reports the web GUI off, and the settings switch is expected
        // to start unchecked.
        assertFalse(master().getWebGUIStatus());
        openRouterSettings();
        SwitchCompat web = main.findViewById(R.id.webgui_enabled_switch);
        assertFalse(web.isChecked());
        web.setChecked(true);
        apply();
        waitUntil(() -> master().getWebGUIStatus());
    }

    @Test
    public void j8_beamformingOn() throws Exception {
        openRouterSettings();
        ((SwitchCompat) main.findViewById(R.id.beamforming_switch)).setChecked(true);
        apply();
        // Only the 5 GHz WLAN access point is checked for beamforming.
        waitUntil(() -> master().getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN).isBeam());
    }

    private void openRouterSettings() throws Exception {
        main.findViewById(R.id.portal_button).performClick();
        // The wait ends on the web GUI switch because j7 reads that switch straight away.
        waitUntil(() -> PageController.getActivePage() instanceof PortalSettingsPage && main.findViewById(R.id.webgui_enabled_switch) != null);
    }

    private void apply() throws Exception {
        apply(main);
    }

    /** The toolbar's Apply, as the user sees it. */
    static void apply(MainActivity main) throws Exception {
        // The click waits until Apply is visible, and j6 treats its later hiding as the end of the
        // job.
        waitUntil(() -> main.findViewById(R.id.apply_settings).isShown());
        main.findViewById(R.id.apply_settings).performClick();
    }

    /** The network's master router as the cloud now reports it. */
    static Portal master() throws Exception {
        return network().getMasterPortal();
    }

    /** The network as the cloud now reports it, fetched with the app's own provider. */
    static Network network() throws Exception {
        // A one-element array lets the anonymous handler pass its result out of the callback, and
        // the wait polls until onSuccess fills it; only a success fills it.
        NetInfo[] info = new NetInfo[1];
        NetInfoProvider.getInstance().addTask(new NetInfoProvider.UpdateHandlerBase() {
            @Override
            public void onSuccess(NetInfo netInfo) {
                info[0] = netInfo;
            }
        });
        waitUntil(() -> info[0] != null);
        // Only the first network in the answer is used, since setUp brings a single router online.
        return info[0].getNetworks().get(0);
    }
}
