/*
 * Walks MainActivity through router setup over Bluetooth LE with Robolectric. A RouterRadio is
 * installed on the application, and a Router added for ROUTER shows up in the locating page's
 * scan, tied to the AppWorld cloud. Most tests follow one route: grant location, leave the manual
 * page by its option button, pick green on the light check, pick the first listed router and pair.
 * From there they branch to the upgrade pages, the not-connected page and a connection type, or
 * the Wi-Fi name page. Each step polls with waitUntil, or waitLong for slower steps, until on()
 * accepts the expected page class.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.on;
import static com.velvatec.portal.AppWorld.waitLong;
import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.razer.wifi.R;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.AllDonePage;
import com.velvatec.portal.view.CheckBTLocWifiPage;
import com.velvatec.portal.view.CustomizeNetworkPage;
import com.velvatec.portal.view.LocatingPortalPage;
import com.velvatec.portal.view.ApplyChangePage;
import com.velvatec.portal.view.ConfigureBridgePage;
import com.velvatec.portal.view.ConfigurePPPoEPage;
import com.velvatec.portal.view.ConfigureStaticIPPage;
import com.velvatec.portal.view.ManualPage;
import com.velvatec.portal.view.NoPortalPage;
import com.velvatec.portal.view.PortalNotConnectedPage;
import com.velvatec.portal.view.RequestLocationPermissionPage;
import com.velvatec.portal.view.SetupColorCheckPage;
import com.velvatec.portal.view.UpgradedPage;
import com.velvatec.portal.view.UpgradingPage;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.response.GetUpgradePendingResp;
import com.velvatec.portal.service.cloud.response.RespBase;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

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
    // The Bluetooth address given to every added Router; j2 checks that the app stores it through
    // getbda.
    private static final String ROUTER = "AA:BB:CC:00:01:10";

    private AppWorld world;
    private Application app;
    private RouterRadio radio;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        app = RuntimeEnvironment.getApplication();
        // Installed in every setUp before any MainActivity exists, so a test may add its router
        // later; the error-page test adds it only after a scan has come up empty.
        radio = RouterRadio.install(app);
    }

    @After
    public void tearDown() {
        world.stop();
    }

    private static void click(MainActivity main, String text) throws Exception {
        // clickText is retried until it reports a click, so the text need not be on screen yet.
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
        // The list must have at least one child, so a scan that has not listed the router yet is
        // waited out rather than failing on getChildAt(0).
        waitUntil(() -> on(LocatingPortalPage.class) && main.findViewById(R.id.portal_list) != null
                && ((RecyclerView) main.findViewById(R.id.portal_list)).getChildCount() > 0);
        ((RecyclerView) main.findViewById(R.id.portal_list)).getChildAt(0).performClick();
    }

    /** Picks a row of the list dialog that shows this text. */
    private static void pickListRow(MainActivity main, String text) throws Exception {
        // Climbs from the matching text view to the ancestor whose parent is a ListView, which is
        // the row itself, and clicks that row by its position and id.
        waitUntil(() -> {
            TextView row = find(main.getWindow().getDecorView(), text);
            for (View v = row; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof ListView) {
                    ListView list = (ListView) v.getParent();
                    int position = list.getPositionForView(v);
                    // The || true ends the wait once a row was clicked, whatever performItemClick
                    // returns.
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position)) || true;
                }
            }
            // A missing text, for which find gives null, or a text outside any ListView lands
            // here, and the wait polls again.
            return false;
        });
    }

    // Depth-first search for the first TextView whose text matches character for character through
    // contentEquals; returns null when nothing matches.
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Setup of a router whose line is not up ends on the not-connected page; there, this connection type. */
    private MainActivity toConnectionType(int row) throws Exception {
        // Permission is granted before the activity starts, so this route skips the location
        // request page that j2 walks through.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> on(ManualPage.class));
        main.findViewById(R.id.option_button_layout).performClick();
        pair(main);
        // The type that the router is set to now has been read.
        waitLong(() -> on(PortalNotConnectedPage.class) && main.findViewById(R.id.internet_connection_type_button) != null
                && ((TextView) main.findViewById(R.id.internet_connection_type_button)).length() > 0);
        // The button opens a list dialog of connection types, and the row chosen is the caller's
        // string resource, for example R.string.auto in the DHCP test.
        main.findViewById(R.id.internet_connection_type_button).performClick();
        pickListRow(main, main.getString(row));
        return main;
    }

    @Test
    public void j20_aPendingUpgradeIsApprovedAndWatchedDuringSetup() throws Exception {
        // Firmware 1.3.5 is offered and the upgrade timeout setting is put at 3000 before pairing,
        // so setup stops on the upgrading page.
        radio.add(ROUTER, world.cloud);
        world.cloud.offerFirmware("1.3.5");
        com.velvatec.portal.Config.getInstance().setIntData(com.velvatec.portal.Config.PREF_SETTINGS_UPGRADE_TIMEOUT, 3000);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> on(ManualPage.class));
        main.findViewById(R.id.option_button_layout).performClick();
        pair(main);

        waitLong(() -> on(UpgradingPage.class));
        // Each poll asks the cloud for pending upgrades and records each answer's Upgrades list.
        // The wait ends once the latest recorded list is empty, meaning the approved upgrade is no
        // longer pending. A poll whose answer has not arrived adds nothing, and the check reads
        // the last answer received.
        List<Object> pending = new ArrayList<>();
        waitUntil(() -> {
            CloudSvc.getInstance().checkUpdate(new CloudSvc.OnResultListener<GetUpgradePendingResp>() {
                @Override
                public void onSuccess(int status, GetUpgradePendingResp result) {
                    pending.add(result.Upgrades);
                }

                @Override
                public void onError(int status, RespBase resp) {
                }
            });
            return !pending.isEmpty() && ((List<?>) pending.get(pending.size() - 1)).isEmpty();
        });
        // After the upgrade, the upgraded page's first button leads on to the Wi-Fi name page.
        waitLong(() -> on(UpgradedPage.class) && main.findViewById(R.id.button_1) != null);
        main.findViewById(R.id.button_1).performClick();
        waitUntil(() -> on(CustomizeNetworkPage.class));
    }

    @Test
    public void staticIp_aWrongAddressIsRefusedByThePage_aRightOneConnects() throws Exception {
        // The router's line is set to static, and toConnectionType expects setup to stop on the
        // not-connected page.
        radio.add(ROUTER, world.cloud).setLineProto("static");
        MainActivity main = toConnectionType(R.string.configure_static_ip);
        waitUntil(() -> on(ConfigureStaticIPPage.class) && main.findViewById(R.id.ip_edit) != null);
        ((EditText) main.findViewById(R.id.ip_edit)).setText("203.0.113.300");
        ((EditText) main.findViewById(R.id.netmask_edit)).setText("255.255.255.0");
        ((EditText) main.findViewById(R.id.gateway_edit)).setText("203.0.113.1");
        ((EditText) main.findViewById(R.id.dns_edit)).setText("203.0.113.53");
        main.findViewById(R.id.button_2).performClick();
        assertEquals(main.getString(R.string.ip_address_not_valid), ShadowToast.getTextOfLatestToast());
        // Lets time pass, so any late navigation would have happened before the page is checked
        // again.
        waitLong(() -> true);
        assertTrue(on(ConfigureStaticIPPage.class));

        ((EditText) main.findViewById(R.id.ip_edit)).setText("203.0.113.30");
        // Only the address is retyped; the mask, gateway and DNS typed before stay in their
        // fields.
        main.findViewById(R.id.button_2).performClick();
        waitLong(() -> on(CustomizeNetworkPage.class));
    }

    @Test
    public void j3_theLineTakesPppoe_theRouterIsSetToItDuringSetup() throws Exception {
        radio.add(ROUTER, world.cloud).setLineProto("pppoe");
        MainActivity main = toConnectionType(R.string.enter_my_internet_provider_login);
        waitUntil(() -> on(ConfigurePPPoEPage.class) && main.findViewById(R.id.login_edit) != null);
        ((EditText) main.findViewById(R.id.login_edit)).setText("ada@isp");
        ((EditText) main.findViewById(R.id.password_edit)).setText("difference");
        // button_2 submits the PPPoE login and password typed above.
        main.findViewById(R.id.button_2).performClick();

        // Only a router whose line is up gets through pairing to the Wi-Fi page.
        waitLong(() -> on(CustomizeNetworkPage.class));
    }

    @Test
    public void j3_theLineTakesDhcp_theRouterLeftOnPppoeIsSetBackInPlace() throws Exception {
        // The router's WAN is left on PPPoE while its line wants DHCP; picking the Auto row is the
        // whole action, so no form follows.
        Router router = radio.add(ROUTER, world.cloud);
        router.setWanProto("pppoe");
        router.setLineProto("dhcp");
        toConnectionType(R.string.auto);
        waitLong(() -> on(CustomizeNetworkPage.class));
    }

    @Test
    public void j3_bridgeBehindTheProvidersRouter_connectsAndIsRemembered() throws Exception {
        radio.add(ROUTER, world.cloud).setLineProto("pppoe");
        MainActivity main = toConnectionType(R.string.use_existing_router_bridge);
        // The dialog shown before the bridge page is kept, so the wait can tell the bridge page's
        // own progress dialog apart from it.
        Dialog notConnected = ShadowDialog.getLatestDialog();
        // The page shows the router's mode once it has read it.
        waitUntil(() -> on(ConfigureBridgePage.class) && ShadowDialog.getLatestDialog() != notConnected
                && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        ((SwitchCompat) main.findViewById(R.id.bridge_mode_enabled_switch)).setChecked(true);
        main.findViewById(R.id.button_2).performClick();
        waitLong(() -> on(CustomizeNetworkPage.class));
        // Bridge mode is kept in the SpfsCategory preferences under SpfsPortalBridgeMode, read
        // here with false as the default.
        assertTrue(SharedPrefMgr.loadSharedPref(app, "SpfsPortalBridgeMode", false, "SpfsCategory"));
    }

    @Test
    public void errorPages_noRouterFound_thenARouterThatRefusesTheWifiNameSendsBackToIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> on(ManualPage.class));
        main.findViewById(R.id.option_button_layout).performClick();
        waitUntil(() -> on(SetupColorCheckPage.class) && main.findViewById(R.id.status_green) != null);
        main.findViewById(R.id.status_green).performClick();
        // With no router on the radio yet, the scan finds nothing and setup lands on the no-router
        // page.
        waitLong(() -> on(NoPortalPage.class) && main.findViewById(R.id.button_2) != null);

        // The router is added only now, so pressing button_2 to search again lists it.
        Router router = radio.add(ROUTER, world.cloud);
        main.findViewById(R.id.button_2).performClick();
        pick(main);
        click(main, main.getString(R.string.caption_pair_button));
        waitLong(() -> on(CustomizeNetworkPage.class) && main.findViewById(R.id.ssid_edit) != null);
        // 32 characters that the page takes, 36 bytes that the router refuses.
        ((EditText) main.findViewById(R.id.ssid_edit)).setText("Grüße aus der Küche, Straße 1234");
        ((EditText) main.findViewById(R.id.password_edit)).setText("engine-1843");
        main.findViewById(R.id.button_apply).performClick();
        waitUntil(() -> on(ApplyChangePage.class));
        // The apply page appears first, then setup returns to the Wi-Fi name page, and no network
        // on the router may be named with the refused text.
        waitLong(() -> on(CustomizeNetworkPage.class));
        assertTrue(router.info().wifis.stream().noneMatch(w -> w.ssid.startsWith("Grüße")));
    }

    @Test
    public void j2_setUpAFirstRouterOverBle() throws Exception {
        Router router = radio.add(ROUTER, world.cloud);
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(false);
        // Bluetooth is off and no permission has been granted, so setup asks for both before
        // scanning.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> on(ManualPage.class));
        main.findViewById(R.id.option_button_layout).performClick();

        // Location permission, then Bluetooth, each asked for on its own page.
        waitUntil(() -> on(RequestLocationPermissionPage.class) && main.findViewById(R.id.button_center) != null);
        main.findViewById(R.id.button_center).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer a permission request itself, so the result is delivered by
        // hand with the request code of the activity's last request.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> on(CheckBTLocWifiPage.class));
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(true);
        // Switching the adapter on is paired with the state-change broadcast so the page can see
        // the change.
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
        // The paired router's address is stored as the app's current router.
        assertEquals(ROUTER, com.velvatec.portal.Config.getInstance().getbda());
        // Every Wi-Fi entry on the router, on any band, has to carry the new name and password.
        assertTrue(router.info().wifis.stream().allMatch(w -> w.ssid.equals("Lovelace") && w.password.equals("engine-1843")));
    }
}
