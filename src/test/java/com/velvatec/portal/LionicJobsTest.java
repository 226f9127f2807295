package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.razer.wifi.R;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.api.APIParser;
import com.velvatec.portal.lionic.api.APIService;
import com.velvatec.portal.lionic.util.Credential;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.lionic.view.DeviceFragment;
import com.velvatec.portal.lionic.view.DeviceInformationFragment;
import com.velvatec.portal.lionic.item.ItemAppPriority;
import com.velvatec.portal.lionic.item.ItemBox;
import com.velvatec.portal.lionic.view.TrafficManagementFragment;
import com.velvatec.portal.lionic.view.TrafficManagementPriorityAppFragment;
import com.velvatec.portal.lionic.view.TrafficManagementPriorityFragment;
import com.velvatec.portal.lionic.view.TrafficManagementRealTimeFragment;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.view.SpeedTestPageNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.router.Router;
import stubs.router.RouterRadio;
import stubs.router.RoutingGattServerShadow;
import stubs.router.RoutingGattShadow;
import stubs.signin.ShadowXml;
import stubs.traffic.TrafficServer;
import stubs.world.RouterInfo;

/** The traffic-management jobs as a user reaches them from the home page, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class, qualifiers = "w400dp-h1600dp")
public class LionicJobsTest {
    /**
     * ROOT is the box's MAC, used for the cloud router, the traffic box and every API call. LAPTOP
     * is the one device connected to it.
     */
    private static final String ROOT = "AA:BB:CC:00:00:10";
    private static final String LAPTOP = "aa:00:00:00:00:01";

    private AppWorld world;
    private TrafficServer traffic;
    private SSLSocketFactory platformSockets;
    /**
     * home() sets this field, and every test reaches home() directly or through trafficPage().
     * tearDown relies on it to end the activity's lifecycle.
     */
    private ActivityController<MainActivity> activity;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        traffic = TrafficServer.start();
        System.setProperty("lionic.api.host", traffic.host());
        System.setProperty("lionic.icon.host", traffic.host());
        platformSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(traffic.socketFactory());
        traffic.addBox(ROOT);
        traffic.connect(ROOT, LAPTOP, "work-laptop", "Windows", "Computer", "Acme");
        // App 1002, shown as "Arena", is the app the tests look for on the real-time and
        // app-priority pages.
        traffic.addApp(1002, 200, 200, 0, 90, "Arena");
        world.cloud.routerOnline(AppWorld.router(ROOT, null, "Home"));
        // The world prepares its state for ROOT before any activity is built.
        world.setUpEarlier(ROOT);
    }

    @After
    public void tearDown() {
        // Stopped pages cancel their polling tasks, which would otherwise hold AsyncTask's serial executor.
        activity.pause().stop().destroy();
        world.stop();
        traffic.stop();
        // The session stored by home() is cleared, so the next test starts with no credential and
        // exchanges for a new one.
        Credential.clearCredential(RuntimeEnvironment.getApplication());
        HttpsURLConnection.setDefaultSSLSocketFactory(platformSockets);
        System.clearProperty("lionic.api.host");
        System.clearProperty("lionic.icon.host");
    }

    private MainActivity home() throws Exception {
        // The session that the app gets for its signed-in account (the exchange APIInvoker makes).
        assertTrue(APIParser.parseGetAccessTokenResult(RuntimeEnvironment.getApplication(),
                APIService.getAccessToken(RuntimeEnvironment.getApplication(), "ada", "account-token")));
        // The activity is built only after the session is stored, so the home page's first
        // requests already carry it.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = activity.get();
        // The device count is compared with "1", the one laptop that setUp connected. This
        // confirms that the home page has loaded the box's data.
        waitUntil(() -> PageController.getActivePage() instanceof AdminHomePage);
        waitUntil(() -> main.findViewById(R.id.devices_number) != null
                && "1".contentEquals(((TextView) main.findViewById(R.id.devices_number)).getText()));
        return main;
    }

    /** From the home page to the traffic-management page. */
    private MainActivity trafficPage() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.b_traffic).performClick();
        // The wait checks for the switch view too, because the page can be active before its
        // layout is inflated.
        waitUntil(() -> PageController.getActivePage() instanceof TrafficManagementFragment
                && main.findViewById(R.id.layout_switch) != null);
        return main;
    }

    /** Turns QoS on and enters this download limit in its dialog. */
    private static void qosOnWithDownloadLimit(MainActivity main, String limit) throws Exception {
        // Tapping the switch turns QoS on. The download row enables only after that, which is why
        // the wait comes before its tap.
        main.findViewById(R.id.layout_switch).performClick();
        waitUntil(() -> main.findViewById(R.id.layout_download).isEnabled());
        main.findViewById(R.id.layout_download).performClick();
        // The limit dialog is the latest dialog showing, and it is recognised by its input field.
        AlertDialog dialog = dialogWith(R.id.et_input);
        ((EditText) dialog.findViewById(R.id.et_input)).setText(limit);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A finger's tap on a list row, which the pages' row listeners take from the list's touch events. */
    static void tap(RecyclerView list, int position) throws Exception {
        // The row may not be laid out yet, so the wait goes on until the layout manager has a view
        // for this position.
        waitUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
        tap(list, list.getLayoutManager().findViewByPosition(position));
    }

    /** A tap on the first shown row of the list that shows this text. */
    static void tap(RecyclerView list, String text) throws Exception {
        // The one-element array carries the match out of the lambda. The loop stops at the first
        // child whose text holds the given text, and a non-matching child leaves row[0] null. Only
        // rows that are currently laid out are searched.
        android.view.View[] row = new android.view.View[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                row[0] = AppWorld.text(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : null;
            }
            return row[0] != null;
        });
        tap(list, row[0]);
    }

    /** The shown dialog that holds this view. */
    static AlertDialog dialogWith(int id) throws Exception {
        // The latest dialog must be showing and must contain the view. The result is cast to
        // android.app.AlertDialog, so a dialog of another class would fail here.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(RecyclerView list, android.view.View row) {
        // getLeft and getTop are relative to the list, so the point is the row's centre in the
        // coordinates the list dispatches in. For example, a row with left 0 and width 400 gives x
        // = 200.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A down event followed by an up event 50 ms later at the same point forms a tap, which
        // reaches the row listeners through the list's touch handling.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void j11_renameADeviceAndSetItsPriority() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.devices_button).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof DeviceFragment);
        // The list is filled asynchronously, so the wait goes on until the laptop's name appears
        // in it.
        waitUntil(() -> AppWorld.text(main.findViewById(R.id.rv_content)).contains("work-laptop"));
        // Position 1 is tapped because position 0 holds the online heading, as the startsWith
        // check further down confirms.
        tap(main.findViewById(R.id.rv_content), 1);
        waitUntil(() -> PageController.getActivePage() instanceof DeviceInformationFragment
                && main.findViewById(R.id.rl_info_name) != null);

        main.findViewById(R.id.rl_info_name).performClick();
        AlertDialog rename = dialogWith(R.id.et_input);
        ((EditText) rename.findViewById(R.id.et_input)).setText("Desk");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Desk".contentEquals(((TextView) main.findViewById(R.id.tv_info_name)).getText()));

        main.findViewById(R.id.rl_info_priority).performClick();
        AlertDialog priority = dialogWith(R.id.rv_choose);
        // The expected label is entry 3 of the same array that the priority list shows, matching
        // the row 3 tapped below.
        String high = main.getResources().getStringArray(R.array.device_priority)[3];
        tap(priority.findViewById(R.id.rv_choose), 3);
        priority.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> high.contentEquals(((TextView) main.findViewById(R.id.tv_info_priority)).getText()));

        // A minute on (the last sync is aged by one), the list reloads from the service, where a television has
        // joined meanwhile: it and the page show what was saved there.
        traffic.connect(ROOT, "aa:00:00:00:00:02", "living-room", "Linux", "TV", "Vizio");
        SharedPrefMgr.saveSharedPref(main, "SpfsLastUpdateTime", System.currentTimeMillis() - 61000, "SpfsCategory");
        main.onBackPressed();
        waitUntil(() -> PageController.getActivePage() instanceof DeviceFragment);
        waitUntil(() -> AppWorld.text(main.findViewById(R.id.rv_content)).contains("living-room"));
        // After the reload the text starts with the online heading and then "Desk". So the renamed
        // laptop is listed first, and the television's row follows somewhere after it.
        assertTrue(AppWorld.text(main.findViewById(R.id.rv_content)).startsWith(main.getString(R.string.device_online) + "\nDesk\n"));
        tap(main.findViewById(R.id.rv_content), 1);
        waitUntil(() -> PageController.getActivePage() instanceof DeviceInformationFragment
                && high.contentEquals(((TextView) main.findViewById(R.id.tv_info_priority)).getText()));
        // The name shown on the details page comes from the reloaded data, so "Desk" shows that
        // the rename was stored at the service.
        assertEquals("Desk", ((TextView) main.findViewById(R.id.tv_info_name)).getText().toString());
    }

    @Test
    public void j25_qosOnWithADownloadLimitCapsTheLiveTraffic() throws Exception {
        MainActivity main = trafficPage();
        // The laptop is set to use app 1002 at 3000 down and 100 up. The page shows the 3000 as
        // "3.0".
        traffic.use(ROOT, LAPTOP, 1002, 3000, 100);
        TextView download = main.findViewById(R.id.tv_download);
        waitUntil(() -> "3.0".contentEquals(download.getText()));

        qosOnWithDownloadLimit(main, "2");
        // A limit of "2" caps the shown traffic at "2.0". The download row's status then reads the
        // limit followed by the Mbps unit string.
        waitUntil(() -> "2.0".contentEquals(download.getText()));
        assertEquals("2 " + main.getString(R.string.network_traffic_unit_mbps),
                ((TextView) main.findViewById(R.id.layout_download).findViewById(R.id.tv_status)).getText().toString());

        // Real-time traffic per app.
        main.findViewById(R.id.layout_details).performClick();
        // The real-time page lists traffic per app, so "Arena" appearing shows that app 1002's
        // traffic reached it.
        waitUntil(() -> PageController.getActivePage() instanceof TrafficManagementRealTimeFragment
                && AppWorld.text(main.findViewById(R.id.rv_content)).contains("Arena"));

        // Priorities: a device's, and an app's, applied from the toolbar.
        main.onBackPressed();
        waitUntil(() -> PageController.getActivePage() instanceof TrafficManagementFragment
                && main.findViewById(R.id.layout_priority) != null && main.findViewById(R.id.layout_priority).isEnabled());
        main.findViewById(R.id.layout_priority).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof TrafficManagementPriorityFragment
                && PageController.getActivePage().getView() != null);
        tap(PageController.getActivePage().getView().findViewById(R.id.rv_content), "work-laptop");
        AlertDialog devicePriority = dialogWith(R.id.rv_choose);
        tap(devicePriority.findViewById(R.id.rv_choose), 3);
        devicePriority.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The check reads the device list straight from the service, so a value of 3 means the
        // choice from row 3 was saved, not just shown.
        waitUntil(() -> APIService.getDevicesInfo(main, ROOT).toString().contains("\"customized_priority\":3"));

        tap(main.findViewById(R.id.rv_content), main.getString(R.string.network_traffic_priority_settings_app));
        waitUntil(() -> PageController.getActivePage() instanceof TrafficManagementPriorityAppFragment
                && PageController.getActivePage().getView() != null);
        tap(PageController.getActivePage().getView().findViewById(R.id.rv_content), "Arena");
        AlertDialog appPriority = dialogWith(R.id.rv_choose);
        tap(appPriority.findViewById(R.id.rv_choose), 1);
        appPriority.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toolbar's apply button appears only after an app priority has been changed, and app
        // priorities are saved only when it is tapped.
        waitUntil(() -> main.findViewById(R.id.apply_settings).getVisibility() == android.view.View.VISIBLE);
        main.findViewById(R.id.apply_settings).performClick();
        waitUntil(() -> {
            // The box info must hold exactly one app priority, for app 1002 at priority 1, which
            // is the row tapped above.
            List<ItemAppPriority> apps = APIParser.parseGetBoxInfoResult(APIService.getBoxInfo(main, ROOT)).getQosAppPriority();
            return apps.size() == 1 && apps.get(0).getAppId() == 1002 && apps.get(0).getPriority() == 1;
        });

        // QoS off again: the limit no longer holds the traffic.
        com.velvatec.portal.Config config = com.velvatec.portal.Config.getInstance();
        // The traffic page is opened directly for the network whose bda is the current one,
        // instead of backing out through the priority pages.
        PageController.toTrafficPage(main, config.getNetworks().getNetworkByBda(config.getbda()));
        waitUntil(() -> PageController.getActivePage() instanceof TrafficManagementFragment
                && main.findViewById(R.id.layout_switch) != null);
        // The second tap turns QoS off, so the laptop's traffic shows "3.0" again, above the
        // earlier limit of 2.
        main.findViewById(R.id.layout_switch).performClick();
        waitUntil(() -> "3.0".contentEquals(((TextView) main.findViewById(R.id.tv_download)).getText()));
    }

    @Test
    public void j25_aLimitTooLargeIsRefused_aResetKeepsTheOtherRows_aFailedSaveStaysUnsaved() throws Exception {
        MainActivity main = trafficPage();
        // A limit this large is refused, and a toast shows the invalid-value message. The wait
        // compares against the latest toast's text.
        qosOnWithDownloadLimit(main, "99999999999");
        waitUntil(() -> main.getString(R.string.err_value_invalid).equals(ShadowToast.getTextOfLatestToast()));

        // The service's categories all differ from the defaults, so the reset is offered.
        waitUntil(() -> main.findViewById(R.id.layout_priority).isEnabled());
        main.findViewById(R.id.layout_priority).performClick();
        RecyclerView[] list = new RecyclerView[1];
        // Category title and five categories, app title and row, device title and the laptop.
        waitUntil(() -> PageController.getActivePage() instanceof TrafficManagementPriorityFragment
                && PageController.getActivePage().getView() != null
                && (list[0] = PageController.getActivePage().getView().findViewById(R.id.rv_content)).getAdapter().getItemCount() == 10
                && main.findViewById(R.id.b_reset).isEnabled());
        // The reset keeps the list at ten rows, which the assertion below checks right after the
        // tap.
        main.findViewById(R.id.b_reset).performClick();
        assertEquals(10, list[0].getAdapter().getItemCount());

        // Saved on the way back, while the service can't be reached: the edits are still unsaved.
        main.onBackPressed();
        // Leaving with unsaved edits shows a save prompt. It is a support-library AlertDialog,
        // unlike the android.app ones that dialogWith returns.
        android.support.v7.app.AlertDialog save = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        traffic.stop();
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The static waiting dialog goes back to null once the request has finished, which is the
        // signal that the failure has been handled.
        waitUntil(() -> ReflectionHelpers.getStaticField(DialogUtils.class, "mWaitingDialog") == null);
        main.onBackPressed();
        // The second back press stays on the priority page and shows a new prompt, so the failed
        // save left the edits unsaved.
        assertTrue(PageController.getActivePage() instanceof TrafficManagementPriorityFragment);
        assertTrue(ShadowDialog.getLatestDialog() != save && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j25_withNoBoxStoredYet_thePriorityPageOpensEmpty() throws Exception {
        MainActivity main = trafficPage();
        main.findViewById(R.id.layout_switch).performClick();
        waitUntil(() -> main.findViewById(R.id.layout_priority).isEnabled());
        // The service can't be reached, so no sync stores the box again.
        traffic.stop();
        // The stored box is removed, and with the service down no sync stores it again before the
        // page reads it.
        SharedPrefMgr.removeSharedPref(main, "SpfsBoxItem", "SpfsCategory");
        main.findViewById(R.id.layout_priority).performClick();
        // The wait for the waiting dialog to clear makes sure the page has finished trying to load
        // before its list is checked.
        waitUntil(() -> PageController.getActivePage() instanceof TrafficManagementPriorityFragment
                && PageController.getActivePage().getView() != null
                && ReflectionHelpers.getStaticField(DialogUtils.class, "mWaitingDialog") == null);
        // With no box the list has no rows, and reset stays disabled, since there is nothing to
        // reset.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_content)).getAdapter().getItemCount());
        assertFalse(main.findViewById(R.id.b_reset).isEnabled());
    }

    @Test
    @Config(shadows = {RoutingGattShadow.class, RoutingGattServerShadow.class})
    public void j16_speedTestResultAppliedAsQosLimits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission and an enabled GPS provider are set up before the app scans for the
        // router.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Router router = RouterRadio.install(app).add(ROOT, world.cloud);
        // The line is set to 80 down and 12 up. The test expects "80.00" on the speed-test page,
        // then 80 and 12 as the box's QoS speeds.
        router.setLine(80, 12);
        // The cloud gives the app the router's Bluetooth address (btid), which the app scans for.
        RouterInfo info = router.info();
        info.btid = ROOT;
        world.cloud.routerOnline(info);
        MainActivity main = trafficPage();
        main.findViewById(R.id.layout_switch).performClick();
        waitUntil(() -> main.findViewById(R.id.layout_download).isEnabled() && main.findViewById(R.id.layout_speed_test).isEnabled());

        // The dialog showing before the tap is kept, so the wait can tell when the page has opened
        // and closed a new one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.layout_speed_test).performClick();
        // The page asks the router for its status behind a waiting dialog.
        waitUntil(() -> PageController.getActivePage() instanceof SpeedTestPageNew && main.findViewById(R.id.b_start).isEnabled()
                && ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.b_start).performClick();
        // Two runs (a small and a large profile), each a few exchanges over the air; the bar fills when both are done.
        ProgressBar bar = main.findViewById(R.id.pb_progress);
        // At most four waits run, and each timeout is swallowed while the bar is still filling. If
        // the bar is not full after four, the value check below fails.
        for (int i = 0; i < 4 && bar.getProgress() < bar.getMax(); i++) {
            try {
                waitUntil(() -> bar.getProgress() == bar.getMax());
            } catch (AssertionError stillRunning) {
                // wait on
            }
        }
        assertEquals("80.00", ((TextView) main.findViewById(R.id.download_value)).getText().toString());
        main.onBackPressed();
        // Leaving the speed-test page offers to apply the result as QoS limits, and the positive
        // button accepts.
        android.support.v7.app.AlertDialog apply = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        apply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        try {
            waitUntil(() -> PageController.getActivePage() instanceof TrafficManagementFragment);
        } catch (NullPointerException barAfterThePageLeft) {
            // Robolectric keeps running a view animation after its page is gone (a device draws no detached view):
            // the page's progress bar animation then meets its unbound view.
        }
        // The box info is read from the service, so the 80 and 12 show that the limits were saved
        // there, not just shown.
        ItemBox box = APIParser.parseGetBoxInfoResult(APIService.getBoxInfo(main, ROOT));
        assertEquals(80, (int) box.getQosDownloadSpeed());
        assertEquals(12, (int) box.getQosUploadSpeed());
    }
}
