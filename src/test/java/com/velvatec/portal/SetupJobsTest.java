package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.razer.wifi.R;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.AllDonePage;
import com.velvatec.portal.view.CheckBTLocWifiPage;
import com.velvatec.portal.view.CustomizeNetworkPage;
import com.velvatec.portal.view.LocatingPortalPage;
import com.velvatec.portal.view.ManualPage;
import com.velvatec.portal.view.RequestLocationPermissionPage;
import com.velvatec.portal.view.SetupColorCheckPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import stubs.router.Router;
import stubs.router.RouterRadio;
import stubs.router.RoutingGattServerShadow;
import stubs.router.RoutingGattShadow;
import stubs.signin.ShadowXml;

/**
 * The setup, internet type, mesh, upgrade and troubleshooter jobs as a user reaches them from MainActivity, on the
 * cloud and router stand-ins (the router over BLE through the app's own PortalFinder and PortalHelper).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXml.class, RoutingGattShadow.class, RoutingGattServerShadow.class}, qualifiers = "w400dp-h1600dp")
public class SetupJobsTest {
    private static final String ROUTER = "AA:BB:CC:00:01:10";

    private AppWorld world;
    private Application app;
    private RouterRadio radio;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        app = RuntimeEnvironment.getApplication();
        radio = RouterRadio.install(app);
    }

    @After
    public void tearDown() {
        world.stop();
    }

    private static boolean on(Class<?> page) {
        return page.isInstance(PageController.getActivePage());
    }

    private static void click(MainActivity main, String text) throws Exception {
        waitUntil(() -> AppWorld.clickText(main.getWindow().getDecorView(), text));
    }

    /** From the light check to the paired router: green light, the scan lists the router, pick it, pair. */
    private void pair(MainActivity main) throws Exception {
        waitUntil(() -> on(SetupColorCheckPage.class) && main.findViewById(R.id.status_green) != null);
        main.findViewById(R.id.status_green).performClick();
        pick(main);
        click(main, main.getString(R.string.caption_pair_button));
    }

    /** The first router that the locating page lists. */
    private static void pick(MainActivity main) throws Exception {
        waitUntil(() -> on(LocatingPortalPage.class) && main.findViewById(R.id.portal_list) != null
                && ((RecyclerView) main.findViewById(R.id.portal_list)).getChildCount() > 0);
        ((RecyclerView) main.findViewById(R.id.portal_list)).getChildAt(0).performClick();
    }

    @Test
    public void j2_setUpAFirstRouterOverBle() throws Exception {
        Router router = radio.add(ROUTER, world.cloud);
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> on(ManualPage.class));
        main.findViewById(R.id.option_button_layout).performClick();

        // Location permission, then Bluetooth, each asked for on its own page.
        waitUntil(() -> on(RequestLocationPermissionPage.class) && main.findViewById(R.id.button_center) != null);
        main.findViewById(R.id.button_center).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> on(CheckBTLocWifiPage.class));
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(true);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));

        pair(main);
        waitUntil(() -> on(CustomizeNetworkPage.class) && main.findViewById(R.id.ssid_edit) != null);
        ((EditText) main.findViewById(R.id.ssid_edit)).setText("Lovelace");
        ((EditText) main.findViewById(R.id.password_edit)).setText("engine-1843");
        main.findViewById(R.id.button_apply).performClick();

        waitUntil(() -> on(AllDonePage.class) && main.findViewById(R.id.network_ssid) != null);
        assertEquals("Lovelace", ((TextView) main.findViewById(R.id.network_ssid)).getText().toString());
        main.findViewById(R.id.button_home).performClick();
        waitUntil(() -> on(AdminHomePage.class) && "Lovelace".equals(((TextView) main.findViewById(R.id.toolbar_title)).getText().toString()));
        assertEquals(ROUTER.replace(":", ""), com.velvatec.portal.Config.getInstance().getbda());
        assertTrue(router.info().wifis.stream().allMatch(w -> w.ssid.equals("Lovelace") && w.password.equals("engine-1843")));
    }
}
