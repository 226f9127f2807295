package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.razer.wifi.R;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.api.APIParser;
import com.velvatec.portal.lionic.api.APIService;
import com.velvatec.portal.lionic.util.Credential;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.lionic.view.DeviceFragment;
import com.velvatec.portal.lionic.view.DeviceInformationFragment;
import com.velvatec.portal.view.AdminHomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.signin.ShadowXml;
import stubs.traffic.TrafficServer;

/** The traffic-management jobs as a user reaches them from the home page, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class, qualifiers = "w400dp-h1600dp")
public class LionicJobsTest {
    private static final String ROOT = "AA:BB:CC:00:00:10";
    private static final String LAPTOP = "aa:00:00:00:00:01";

    private AppWorld world;
    private TrafficServer traffic;
    private SSLSocketFactory platformSockets;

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
        traffic.addApp(1002, 200, 200, 0, 90, "Arena");
        world.cloud.routerOnline(AppWorld.router(ROOT, null, "Home"));
        world.setUpEarlier(ROOT);
    }

    @After
    public void tearDown() {
        world.stop();
        traffic.stop();
        Credential.clearCredential(RuntimeEnvironment.getApplication());
        HttpsURLConnection.setDefaultSSLSocketFactory(platformSockets);
        System.clearProperty("lionic.api.host");
        System.clearProperty("lionic.icon.host");
    }

    private MainActivity home() throws Exception {
        // The session that the app gets for its signed-in account (the exchange APIInvoker makes).
        assertTrue(APIParser.parseGetAccessTokenResult(RuntimeEnvironment.getApplication(),
                APIService.getAccessToken(RuntimeEnvironment.getApplication(), "ada", "account-token")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> PageController.getActivePage() instanceof AdminHomePage);
        waitUntil(() -> main.findViewById(R.id.devices_number) != null
                && "1".contentEquals(((TextView) main.findViewById(R.id.devices_number)).getText()));
        return main;
    }

    /** A finger's tap on a list row, which the pages' row listeners take from the list's touch events. */
    static void tap(RecyclerView list, int position) throws Exception {
        waitUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
        android.view.View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void j11_renameADeviceAndSetItsPriority() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.devices_button).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof DeviceFragment);
        waitUntil(() -> AppWorld.text(main.findViewById(R.id.rv_content)).contains("work-laptop"));
        tap(main.findViewById(R.id.rv_content), 1);
        waitUntil(() -> PageController.getActivePage() instanceof DeviceInformationFragment
                && main.findViewById(R.id.rl_info_name) != null);

        main.findViewById(R.id.rl_info_name).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_input)).setText("Desk");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Desk".contentEquals(((TextView) main.findViewById(R.id.tv_info_name)).getText()));

        main.findViewById(R.id.rl_info_priority).performClick();
        AlertDialog priority = (AlertDialog) ShadowDialog.getLatestDialog();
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
        assertTrue(AppWorld.text(main.findViewById(R.id.rv_content)).startsWith(main.getString(R.string.device_online) + "\nDesk\n"));
        tap(main.findViewById(R.id.rv_content), 1);
        waitUntil(() -> PageController.getActivePage() instanceof DeviceInformationFragment
                && high.contentEquals(((TextView) main.findViewById(R.id.tv_info_priority)).getText()));
        assertEquals("Desk", ((TextView) main.findViewById(R.id.tv_info_name)).getText().toString());
    }
}
