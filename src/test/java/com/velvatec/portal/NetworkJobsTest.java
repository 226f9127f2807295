/*
 * Drives the app's network jobs through its UI under Robolectric. Each test clicks views on the
 * running MainActivity and polls with waitUntil until PageController's active page and the wanted
 * views match. It then checks what the cloud reports, through network() or CloudSvc. setUp puts a
 * root router and a mesh node under it online in the world's cloud, calls setUpEarlier for the
 * root, and waits for the admin home page and a non-empty getbda() before any test clicks. Dialogs
 * are found through the support fragment manager by the tag that confirm and dialogShows share.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static com.velvatec.portal.SettingsJobsTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import com.razer.wifi.R;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.WifiBand;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.response.GetUpgradePendingResp;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.CompatibilityModePage;
import com.velvatec.portal.view.FirmwarePage;
import com.velvatec.portal.view.LandingPage;
import com.velvatec.portal.view.ManualPage;
import com.velvatec.portal.view.MeshQualityPage;
import com.velvatec.portal.view.NetworkSettingsPage;
import com.velvatec.portal.view.PortalSettingsPage;
import com.velvatec.portal.view.UserAndGuestPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.signin.ShadowXml;
import stubs.world.RouterInfo;

import java.time.Duration;

/**
 * The network's jobs from the home page on the cloud stand-in: network settings, guests, DFS mode, firmware and
 * mesh quality, on a network of a root and one mesh node.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class, qualifiers = "w400dp-h1600dp")
public class NetworkJobsTest {
    /**
     * MAC of the root router; setUp gives NODE this MAC as its parent, so the network is one root
     * plus one mesh node.
     */
    static final String ROOT = "AA:BB:CC:00:00:10";
    static final String NODE = "AA:BB:CC:00:00:20";

    /**
     * Holds the cloud and app state for a single test; it is created in each setUp and stopped in
     * tearDown.
     */
    private AppWorld world;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        RouterInfo root = AppWorld.router(ROOT, null, "Home");
        // The root's firmware version is set so that j19 can see the upgrade take effect: its
        // assertion expects a version ending in 1.2.170.
        root.version = "X-1.2.160";
        world.cloud.routerOnline(root);
        world.cloud.routerOnline(AppWorld.router(NODE, ROOT, "Home"));
        // Both routers go online before setUpEarlier and before the activity is built, so the
        // app's first load already sees both of them.
        world.setUpEarlier(ROOT);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page can be active before its views exist and before getbda() is filled, so the
        // wait checks all three. Tests that click portal_button or expect getbda() to become empty
        // rely on this starting state.
        waitUntil(() -> PageController.getActivePage() instanceof AdminHomePage && main.findViewById(R.id.portal_button) != null
                && !com.velvatec.portal.Config.getInstance().getbda().isEmpty());
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void j9_renameAndRestartTheNetwork() throws Exception {
        // Rename: open network settings, type the new name and apply, then poll the cloud's
        // network until the name matches.
        main.findViewById(R.id.network_settings).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof NetworkSettingsPage && main.findViewById(R.id.network_name_edit) != null);
        ((EditText) main.findViewById(R.id.network_name_edit)).setText("Cottage");
        SettingsJobsTest.apply(main);
        waitUntil(() -> {
            // Each poll advances the main looper by five seconds of simulated time, so delayed
            // tasks posted there can run before the name is read back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return "Cottage".equals(network().getName());
        });

        // Restarting asks a question first; confirm waits for the dialog with that message and
        // presses yes, and the test ends once the success dialog shows.
        main.findViewById(R.id.restart_network_hitarea).performClick();
        confirm(main.getString(R.string.dialog_confirm_restart_network));
        waitUntil(() -> dialogShows(main.getString(R.string.dialog_restart_network_successfully)));
    }

    @Test
    public void j9_removeTheMeshNodeThenDeleteTheNetwork() throws Exception {
        main.findViewById(R.id.network_settings).performClick();
        // The wait covers the remove button for the first mesh node as well as the page, so the
        // click below finds a view.
        waitUntil(() -> PageController.getActivePage() instanceof NetworkSettingsPage && main.findViewById(R.id.btn_remove_mesh_node1) != null);
        main.findViewById(R.id.btn_remove_mesh_node1).performClick();
        // A null message makes confirm press the positive button of whatever question appears,
        // without checking its text.
        confirm(null);
        // Removal is checked twice: in the cloud's data, where getMeshPortals() must be empty, and
        // in the UI, where the remove-nodes section must be gone.
        waitUntil(() -> network().getMeshPortals().isEmpty());
        waitUntil(() -> main.findViewById(R.id.lin_remove_mesh_nodes).getVisibility() == View.GONE);

        main.findViewById(R.id.delete_network_button).performClick();
        confirm(main.getString(R.string.dialog_confirm_delete_network));
        // After the delete, the app may land on either the manual page or the landing page, and
        // both are accepted; getbda() must then be empty.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return PageController.getActivePage() instanceof ManualPage || PageController.getActivePage() instanceof LandingPage;
        });
        assertTrue(com.velvatec.portal.Config.getInstance().getbda().isEmpty());
    }

    @Test
    public void j10_addTwoGuestNetworksAtMost_andDeleteOne() throws Exception {
        // Adds two guest networks, returning to the home page after each one so the next pass
        // starts from the guests button.
        for (String ssid : new String[]{"Visitors", "Party"}) {
            waitUntil(() -> main.findViewById(R.id.guests_button) != null);
            main.findViewById(R.id.guests_button).performClick();
            waitUntil(() -> PageController.getActivePage() instanceof UserAndGuestPage && main.findViewById(R.id.rel_add_new_guest_network) != null);
            // The add row must be shown, not merely present, because the end of this test expects
            // it hidden once two guest networks exist.
            waitUntil(() -> main.findViewById(R.id.rel_add_new_guest_network).isShown());
            main.findViewById(R.id.rel_add_new_guest_network).performClick();
            waitUntil(() -> main.findViewById(R.id.ssid_edit) != null);
            ((EditText) main.findViewById(R.id.password_edit)).setText("welcome1");
            // Only the first pass tries the one-letter name G and checks the exact error snackbar.
            // The same form is then reused with the real SSID.
            if (ssid.equals("Visitors")) {
                ((EditText) main.findViewById(R.id.ssid_edit)).setText("G");
                SettingsJobsTest.apply(main);
                waitUntil(() -> "The network name G is not valid.".equals(SignInJobs.snackbar(main)));
            }
            ((EditText) main.findViewById(R.id.ssid_edit)).setText(ssid);
            SettingsJobsTest.apply(main);
            waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                // Success means the edit form has closed while the guest page is still active;
                // each poll advances the looper by ten seconds.
                return PageController.getActivePage() instanceof UserAndGuestPage && main.findViewById(R.id.ssid_edit) == null;
            });
            main.onBackPressed();
            waitUntil(() -> PageController.getActivePage() instanceof AdminHomePage);
        }
        waitUntil(() -> main.findViewById(R.id.guests_button) != null);
        main.findViewById(R.id.guests_button).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof UserAndGuestPage && main.findViewById(R.id.guest_network_recyclerView) != null);
        RecyclerView guests = main.findViewById(R.id.guest_network_recyclerView);
        // With two guest networks the list holds two rows and the add row is hidden. Deleting one
        // row must bring it back and leave one guest access point on the master portal.
        waitUntil(() -> guests.getChildCount() == 2);
        assertFalse(main.findViewById(R.id.rel_add_new_guest_network).isShown());

        // Delete is pressed on the first row without a confirm step; polling continues until one
        // row remains.
        guests.getChildAt(0).findViewById(R.id.delete_network_button).performClick();
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return guests.getChildCount() == 1;
        });
        assertTrue(main.findViewById(R.id.rel_add_new_guest_network).isShown());
        assertEquals(1, network().getMasterPortal().getAccessPointsByType(AccessPoint.TYPE_GUEST).size());
    }

    @Test
    public void j18_compatibilityModeB() throws Exception {
        // Compatibility mode is reached from the router settings page.
        openRouterSettings();
        main.findViewById(R.id.compatibility_mode_view).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof CompatibilityModePage && main.findViewById(R.id.compatibility_mode_enabled_switch) != null);
        RecyclerView modes = main.findViewById(R.id.compatibility_mode_recyclerView);
        // The page reloads the network when it starts and then shows the mode the cloud holds (off).
        waitUntil(() -> {
            ((SwitchCompat) main.findViewById(R.id.compatibility_mode_enabled_switch)).setChecked(true);
            // Setting the switch inside the poll turns it back on after the reload switches it
            // off. The four mode rows appear only while it is on.
            return modes.getChildCount() == 4;
        });
        // The third of the four rows is picked. The final wait expects the 5 GHz WLAN access point
        // of the master portal to report DFS compatibility mode B.
        modes.getChildAt(2).performClick();
        waitUntil(() -> main.findViewById(R.id.apply_settings).isShown());
        SettingsJobsTest.apply(main);
        waitUntil(() -> "B".equals(network().getMasterPortal().getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN).getDFSCompatMode()));
    }

    @Test
    public void j19_autoUpgradeOn_andApproveThePendingUpgrade() throws Exception {
        openRouterSettings();
        main.findViewById(R.id.firmware_version_view).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof FirmwarePage && main.findViewById(R.id.upgrade_auto_enabled_switch) != null);
        SwitchCompat auto = main.findViewById(R.id.upgrade_auto_enabled_switch);
        // The switch starts unchecked once loaded, so one click turns auto upgrade on. Applying
        // counts as done once the apply button hides.
        waitUntil(() -> !auto.isChecked());
        auto.performClick();
        SettingsJobsTest.apply(main);
        waitUntil(() -> !main.findViewById(R.id.apply_settings).isShown());

        // Checking for an update asks for confirmation and then shows the begin-shortly dialog. By
        // then the master portal's version must end in 1.2.170.
        main.findViewById(R.id.check_update_button).performClick();
        confirm(main.getString(R.string.dialog_confirm_upgrade));
        waitUntil(() -> dialogShows(main.getString(R.string.dialog_upgrade_begin_shortly)));
        assertTrue(network().getMasterPortal().getVersion().endsWith("1.2.170"));
        // The one-element array lets the anonymous listener hand its result back to the test.
        // onError leaves it null, so the wait keeps polling instead of ending on an error.
        GetUpgradePendingResp[] pending = new GetUpgradePendingResp[1];
        CloudSvc.getInstance().checkUpdate(new CloudSvc.OnResultListener<GetUpgradePendingResp>() {
            @Override
            public void onSuccess(int status, GetUpgradePendingResp result) {
                pending[0] = result;
            }

            @Override
            public void onError(int status, RespBase resp) {
            }
        });
        waitUntil(() -> pending[0] != null);
        // Once approved, the upgrade is no longer listed as pending.
        assertTrue(pending[0].Upgrades.isEmpty());
    }

    @Test
    public void j22_meshQualityAndARoomName() throws Exception {
        openRouterSettings();
        main.findViewById(R.id.mesh_quality_view).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof MeshQualityPage && main.findViewById(R.id.result_frame) != null);
        // The result frame shows only after the quality check has run; each poll advances the
        // looper by three seconds.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return main.findViewById(R.id.result_frame).isShown();
        });
        // The room field in the secondRouter view names the mesh node. The check reads the alias
        // of the first access point of the first mesh portal.
        EditText nodeName = main.findViewById(R.id.secondRouter).findViewById(R.id.tvBasePlace);
        nodeName.setText("Kitchen");
        SettingsJobsTest.apply(main);
        waitUntil(() -> "Kitchen".equals(network().getMeshPortals().get(0).getAccessPoints().get(0).getAlias()));
    }

    /**
     * Opens the router settings page and waits until one of its switches exists, so the page's
     * views are in place before any click.
     */
    private void openRouterSettings() throws Exception {
        main.findViewById(R.id.portal_button).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof PortalSettingsPage && main.findViewById(R.id.webgui_enabled_switch) != null);
    }

    /** Presses the positive button of the shown question (with this message, if given). */
    private void confirm(String message) throws Exception {
        confirm(main, message);
    }

    /**
     * Also used by ParentalJobsTest. The dialog fragment is looked up again on every poll, because
     * it may not exist yet when polling starts; the array carries the matched AlertDialog out of
     * the lambda. With a message given, the dialog's whole text must contain it.
     */
    static void confirm(MainActivity main, String message) throws Exception {
        AlertDialog[] dialog = new AlertDialog[1];
        waitUntil(() -> {
            DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DIGLOG");
            dialog[0] = shown == null ? null : (AlertDialog) shown.getDialog();
            return dialog[0] != null && dialog[0].isShowing()
                    && (message == null || AppWorld.text(dialog[0].getWindow().getDecorView()).contains(message));
        });
        // Runs only after waitUntil has returned, so dialog[0] holds the showing dialog that
        // matched last.
        dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** No dialog is up. */
    static boolean noDialog() {
        // Other tests combine this with a hidden apply button as the sign that applying has
        // finished.
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * Unlike confirm, this checks once without waiting and presses nothing; callers poll it
     * through waitUntil.
     */
    private boolean dialogShows(String message) {
        DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DIGLOG");
        return shown != null && shown.getDialog() != null && shown.getDialog().isShowing()
                && AppWorld.text(shown.getDialog().getWindow().getDecorView()).contains(message);
    }
}
