package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.on;
import static com.velvatec.portal.AppWorld.waitLong;
import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.razer.wifi.R;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.view.AddNewPortalPage;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.LocatingPortalPage;
import com.velvatec.portal.view.MeshAllDonePage;
import com.velvatec.portal.view.SetupMeshPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import stubs.router.Router;
import stubs.router.RouterRadio;
import stubs.router.RoutingGattServerShadow;
import stubs.router.RoutingGattShadow;
import stubs.signin.ShadowXml;

/**
 * Adding a mesh node from the home page's add button, on the cloud stand-in and two router stand-ins: the network's
 * root, and a new router near the phone that joins its mesh over BLE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXml.class, RoutingGattShadow.class, RoutingGattServerShadow.class}, qualifiers = "w400dp-h1600dp")
public class MeshJobsTest {
    private static final String ROOT = "AA:BB:CC:00:02:10";
    private static final String NODE = "AA:BB:CC:00:02:20";

    private AppWorld world;
    private RouterRadio radio;
    // The root router is kept so that tests can change its firmware version before the app starts.
    private Router root;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The radio is installed before any router is added, and routers are added to it with the
        // cloud they report to.
        radio = RouterRadio.install(app);
        root = radio.add(ROOT, world.cloud);
        world.setUpEarlier(ROOT);
    }

    /** The app opens on the home page of the root's network. */
    private void home() throws Exception {
        // The wait covers the add button and also a non-empty bda in Config, which shows that the
        // app has chosen its network.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> on(AdminHomePage.class) && main.findViewById(R.id.add_new_portal) != null
                && !com.velvatec.portal.Config.getInstance().getbda().isEmpty());
    }

    /** From the home page's add button to the locating page's list of the routers near the phone. */
    private RecyclerView locate() throws Exception {
        main.findViewById(R.id.add_new_portal).performClick();
        // On the add page, button_2 leads to the mesh setup page, whose next button opens the
        // locating page.
        waitUntil(() -> on(AddNewPortalPage.class) && main.findViewById(R.id.button_2) != null);
        main.findViewById(R.id.button_2).performClick();
        waitUntil(() -> on(SetupMeshPage.class) && main.findViewById(R.id.button_next) != null);
        main.findViewById(R.id.button_next).performClick();
        RecyclerView[] list = new RecyclerView[1];
        // The list must be shown as well as present, so rows can be read and clicked once it is
        // returned.
        waitUntil(() -> on(LocatingPortalPage.class) && (list[0] = main.findViewById(R.id.portal_list)) != null && list[0].isShown());
        return list[0];
    }

    /** The row of the list that shows the router with this MAC, or null. */
    private static View row(RecyclerView list, String mac) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by the MAC's last two octets without colons. For example,
            // "AA:BB:CC:00:02:20".substring(12) is "02:20", which becomes "0220". Only rows that
            // are laid out are searched.
            if (AppWorld.text(list.getChildAt(i)).contains(mac.substring(12).replace(":", ""))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void j21_addAMeshNode() throws Exception {
        // The node is added before home(), so it is already near the phone when the locating page
        // scans.
        Router node = radio.add(NODE, world.cloud);
        home();
        // The locating page lists the routers near the phone that have no owner yet; pick the new one.
        row(locate(), NODE).performClick();
        main.findViewById(R.id.button_1).performClick();
        // AddMeshPage checks the node's firmware and hands on to MeshBuildingPage, which waits minutes on the node.
        waitLong(() -> on(MeshAllDonePage.class) && main.findViewById(R.id.button_home) != null);
        main.findViewById(R.id.button_home).performClick();
        waitUntil(() -> on(AdminHomePage.class) && main.findViewById(R.id.mesh_portal) != null
                && main.findViewById(R.id.mesh_portal).getVisibility() == View.VISIBLE);
        // Once joined, the node reports the root as its parent, and the network's mesh portals
        // include the node's MAC.
        assertEquals(ROOT, node.info().parentMac);
        assertTrue(SettingsJobsTest.network().getMeshPortals().stream().anyMatch(p -> NODE.equals(p.getRedmac())));
    }

    private boolean dialogShows(String message) {
        // "DIGLOG" is the tag of the dialog fragment that shows warnings. The message is matched
        // against the text of its whole window.
        DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DIGLOG");
        return shown != null && shown.getDialog() != null && shown.getDialog().isShowing()
                && AppWorld.text(shown.getDialog().getWindow().getDecorView()).contains(message);
    }

    @Test
    public void aRootBelowFirmware1_2_170IsToldToUpgradeFirst() throws Exception {
        // Version 1.2.160 is below 1.2.170, so the add button shows the upgrade warning naming the
        // root's MAC tail, and the app stays on the home page.
        root.setVersion("1.2.160");
        home();
        main.findViewById(R.id.add_new_portal).performClick();
        waitUntil(() -> dialogShows(main.getString(R.string.warning_portai_upgrading_mesh, ROOT.substring(12).replace(":", ""))));
        assertTrue(on(AdminHomePage.class));
    }

    @Test
    public void aNodeOnFirmwareWithoutMeshMovesItsLanAndIsToldToUpgradeFirst() throws Exception {
        Router node = radio.add(NODE, world.cloud);
        // With version 1.2.16, picking the node brings up the upgrade warning. The node's LAN
        // address has changed to the one asserted, and it has no parent.
        node.setVersion("1.2.16");
        home();
        row(locate(), NODE).performClick();
        main.findViewById(R.id.button_1).performClick();
        waitLong(() -> dialogShows(main.getString(R.string.warning_portai_upgrading_mesh, NODE.substring(12).replace(":", ""))));
        assertEquals("192.168.139.1", node.lanAddress());
        assertNull(node.info().parentMac);
    }

    @Test
    public void aRouterOfAProductThatTheRootCannotMeshWithIsNotOffered() throws Exception {
        // The node is given product type 2. The locating list then shows the root's row but not
        // the node's.
        radio.add(NODE, world.cloud).setProductType(2);
        home();
        RecyclerView list = locate();
        assertNotNull(row(list, ROOT));
        assertNull(row(list, NODE));
    }

    @Test
    public void theAddButtonLeadsToTheMeshPagesBeforeTheHomePageHasHeardFromTheCloud() throws Exception {
        radio.add(NODE, world.cloud);
        // The cloud answers the app's first network list, then is out of reach: the home page's own request fails.
        NetInfoProvider.UpdateListener offline = netInfo -> world.cloud.stop();
        NetInfoProvider.getInstance().subscribe(offline);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> on(AdminHomePage.class) && main.findViewById(R.id.add_new_portal) != null);
        // The listener is removed once the home page shows, and the add flow then still lists the
        // node, although the home page's own request failed.
        NetInfoProvider.getInstance().unsubscribe(offline);
        assertNotNull(row(locate(), NODE));
    }
}
