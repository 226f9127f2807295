/*
 * Tests router settings that the app applies over Bluetooth Low Energy to a simulated router
 * installed under the Bluetooth shadows. setUp puts the root router online in the cloud, turns on
 * GPS, grants fine location, and registers the router at the Bluetooth address the cloud reports.
 * It then opens the router settings page and waits until its items are enabled. Each test changes
 * a page, applies, and waits for the apply button to hide with no dialog up. It then goes back,
 * reopens the page and checks the values it reads from the router. tearDown restores the default
 * time zone and stops the world.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.razer.wifi.R;
import com.velvatec.portal.data.TimeZoneObj;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.IndicatorLightPage;
import com.velvatec.portal.view.MacFilterPage;
import com.velvatec.portal.view.PortalSettingsPage;
import com.velvatec.portal.view.TimeZonePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimeZone;

import stubs.router.Router;
import stubs.router.RouterRadio;
import stubs.router.RoutingGattServerShadow;
import stubs.router.RoutingGattShadow;
import stubs.signin.ShadowXml;
import stubs.world.RouterInfo;

/**
 * The router settings that the phone makes over Bluetooth next to the router, from the home page, on the cloud
 * and router stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXml.class, RoutingGattShadow.class, RoutingGattServerShadow.class}, qualifiers = "w400dp-h1600dp")
public class RouterSettingsJobsTest {
    static final String ROOT = "AA:BB:CC:00:00:10";

    private AppWorld world;
    private MainActivity main;
    private Router router;
    // The default time zone, saved in setUp and restored in tearDown, because j15 changes it for
    // the whole JVM.
    private TimeZone phoneZone;

    @Before
    public void setUp() throws Exception {
        phoneZone = TimeZone.getDefault();
        // A spinner reports a selection after its layout, as on a phone, not at once with no view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        world = new AppWorld();
        // The router that an earlier test's phone had selected is not near this one.
        com.velvatec.portal.Config.getInstance().setSelectedPortal(null);
        RouterInfo info = AppWorld.router(ROOT, null, "Home");
        world.cloud.routerOnline(info);
        world.setUpEarlier(ROOT);
        Context app = RuntimeEnvironment.getApplication();
        // GPS and fine location are set before the activity starts, so any check the app makes at
        // launch sees them on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The router's Bluetooth address is the one that the cloud reports for it.
        router = RouterRadio.install(app).add(info.btid, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> PageController.getActivePage() instanceof AdminHomePage && main.findViewById(R.id.portal_button) != null
                && !com.velvatec.portal.Config.getInstance().getbda().isEmpty());
        main.findViewById(R.id.portal_button).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof PortalSettingsPage && main.findViewById(R.id.time_zone_view) != null);
        // Waits past the page being active until the time-zone item is enabled; tests then click
        // router items without their own first wait.
        waitUntil(() -> main.findViewById(R.id.time_zone_view).isEnabled());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(phoneZone);
        world.stop();
    }

    @Test
    public void j15_theRouterTakesThePhonesTimeZone() throws Exception {
        // Tokyo becomes the phone's zone; syncing gives it to the router, and the reopened page
        // must show Asia/Tokyo selected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        main.findViewById(R.id.time_zone_view).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof TimeZonePage && main.findViewById(R.id.spinner) != null);
        waitUntil(() -> main.findViewById(R.id.spinner).isEnabled() && main.findViewById(R.id.sync_section).isEnabled());
        main.findViewById(R.id.sync).performClick();
        SettingsJobsTest.apply(main);
        // Applying counts as done when the apply button hides and no dialog is showing.
        waitUntil(() -> !main.findViewById(R.id.apply_settings).isShown() && NetworkJobsTest.noDialog());

        main.onBackPressed();
        waitUntil(() -> PageController.getActivePage() instanceof PortalSettingsPage && main.findViewById(R.id.time_zone_view) != null);
        main.findViewById(R.id.time_zone_view).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof TimeZonePage && main.findViewById(R.id.spinner) != null
                && main.findViewById(R.id.spinner).isEnabled());
        Spinner spinner = main.findViewById(R.id.spinner);
        // The spinner's selected TimeZoneObj carries the zone ID in Value, read back from the
        // router on reopening.
        assertEquals("Asia/Tokyo", ((TimeZoneObj) spinner.getSelectedItem()).Value);
    }

    @Test
    public void j14_lightOffAtNightAtHalfBrightness() throws Exception {
        openLightPage();
        ((RadioButton) main.findViewById(R.id.turn_off_at_present_time)).setChecked(true);
        ((TimePicker) main.findViewById(R.id.start_time)).setCurrentHour(23);
        ((TimePicker) main.findViewById(R.id.end_time)).setCurrentHour(6);
        ((TimePicker) main.findViewById(R.id.end_time)).setCurrentMinute(2);
        ((DiscreteSeekBar) main.findViewById(R.id.brightness_view)).setProgress(5);
        // Sets lights off from 23:00 to 06:02 at brightness 5. After reopening, the radio, the
        // start hour, the end minute and the brightness are checked.
        SettingsJobsTest.apply(main);
        waitUntil(() -> !main.findViewById(R.id.apply_settings).isShown() && NetworkJobsTest.noDialog());

        main.onBackPressed();
        openLightPage();
        assertTrue(((RadioButton) main.findViewById(R.id.turn_off_at_present_time)).isChecked());
        assertEquals(23, (int) ((TimePicker) main.findViewById(R.id.start_time)).getCurrentHour());
        assertEquals(2, (int) ((TimePicker) main.findViewById(R.id.end_time)).getCurrentMinute());
        assertEquals(5, ((DiscreteSeekBar) main.findViewById(R.id.brightness_view)).getProgress());
    }

    @Test
    public void j13_blockOneDevice() throws Exception {
        openMacFilterPage();
        ((RadioButton) main.findViewById(R.id.block_all)).setChecked(true);
        main.findViewById(R.id.button_1).performClick();
        // button_1 opens the add-device dialog; idling the looper lets it show before
        // getLatestDialog picks it up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.device_name_edit)).setText("Tablet");
        ((EditText) add.findViewById(R.id.mac_addr_edit)).setText("11:22:33:44:55:66");
        // The device is added on the page first; apply then sends block-all with that device to
        // the router.
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsJobsTest.apply(main);
        waitUntil(() -> !main.findViewById(R.id.apply_settings).isShown() && NetworkJobsTest.noDialog());

        main.onBackPressed();
        openMacFilterPage();
        assertTrue(((RadioButton) main.findViewById(R.id.block_all)).isChecked());
        // The table fills only after the page has loaded, so its text is polled rather than read
        // once.
        waitUntil(() -> AppWorld.text(main.findViewById(R.id.tableview)).contains("11:22:33:44:55:66"));
    }

    private void openLightPage() throws Exception {
        // The wait ends when the item is enabled and the light page's always_on option is enabled
        // with no dialog up.
        waitUntil(() -> PageController.getActivePage() instanceof PortalSettingsPage && main.findViewById(R.id.light_settings) != null
                && main.findViewById(R.id.light_settings).isEnabled());
        main.findViewById(R.id.light_settings).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof IndicatorLightPage && main.findViewById(R.id.always_on) != null
                && main.findViewById(R.id.always_on).isEnabled() && NetworkJobsTest.noDialog());
    }

    private void openMacFilterPage() throws Exception {
        waitUntil(() -> PageController.getActivePage() instanceof PortalSettingsPage && main.findViewById(R.id.mac_filter_view) != null
                && main.findViewById(R.id.mac_filter_view).isEnabled());
        main.findViewById(R.id.mac_filter_view).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof MacFilterPage && main.findViewById(R.id.allow_all) != null
                && main.findViewById(R.id.allow_all).isEnabled() && NetworkJobsTest.noDialog());
    }

    @Test
    public void j16_speedTest_andItsResultOfferedAsLimitsWhereTrafficManagementIsOn() throws Exception {
        // The router reports a 120 down, 30 up line, so the shown results must start with those
        // numbers.
        router.setLine(120, 30);
        openBlePage(R.id.speed_test_view, R.id.b_start);
        main.findViewById(R.id.b_start).performClick();
        waitUntil(() -> {
            // Each poll advances two seconds; the start button turning enabled again marks the end
            // of the test run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return main.findViewById(R.id.b_start).isEnabled() && AppWorld.text(main.findViewById(R.id.download_value)).startsWith("120");
        });
        assertTrue(AppWorld.text(main.findViewById(R.id.upload_value)).startsWith("30"));

        // Traffic management on, as its page leaves the box: leaving offers the result as limits.
        SharedPrefMgr.saveSharedPref(main, "SpfsBoxItem", "{\"ssn\":\"" + ROOT + "\",\"qos_enable\":true}", "SpfsCategory");
        // Going back with traffic management saved as on must show the offer dialog carrying the
        // apply-as-limits text.
        main.onBackPressed();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(AppWorld.text(offer.getWindow().getDecorView()).contains(main.getString(R.string.network_traffic_speed_test_apply_desc)));
    }

    @Test
    public void j17_bridgeModeOn() throws Exception {
        openBlePage(R.id.edit_internet_settings_view, R.id.bridge_mode_enabled_switch);
        // Waits until the switch can be used and no dialog is up before changing it.
        waitUntil(() -> main.findViewById(R.id.bridge_mode_enabled_switch).isEnabled() && NetworkJobsTest.noDialog());
        ((SwitchCompat) main.findViewById(R.id.bridge_mode_enabled_switch)).setChecked(true);
        SettingsJobsTest.apply(main);
        waitUntil(() -> {
            // Each poll advances the main looper by ten seconds until the apply button hides and
            // no dialog is up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return !main.findViewById(R.id.apply_settings).isShown() && NetworkJobsTest.noDialog();
        });

        main.onBackPressed();
        openBlePage(R.id.edit_internet_settings_view, R.id.bridge_mode_enabled_switch);
        waitUntil(() -> main.findViewById(R.id.bridge_mode_enabled_switch).isEnabled() && NetworkJobsTest.noDialog());
        assertTrue(((SwitchCompat) main.findViewById(R.id.bridge_mode_enabled_switch)).isChecked());
    }

    /** Opens a page from the router settings once the router is near, and waits for its view. */
    private void openBlePage(int item, int view) throws Exception {
        // The page behind each item differs, so arrival is judged by having left
        // PortalSettingsPage and by the given view existing.
        waitUntil(() -> PageController.getActivePage() instanceof PortalSettingsPage && main.findViewById(item) != null
                && main.findViewById(item).isEnabled());
        main.findViewById(item).performClick();
        waitUntil(() -> !(PageController.getActivePage() instanceof PortalSettingsPage) && main.findViewById(view) != null);
    }
}
