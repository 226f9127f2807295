/*
 * Tests parental control against two servers: a traffic-management server started for each test
 * supplies the devices over HTTPS, and the world's cloud holds the rules. setUp points the
 * traffic-management API and icon hosts at that server through system properties and swaps in the
 * server's default HTTPS socket factory; tearDown restores each of these. Tests seed rules with
 * hold, reach the page with parentalPage, and read back what the cloud holds through rules(),
 * which makes a fresh cloud call each time. The checks cover how a rule that crosses midnight is
 * stored as two halves and shown as one.
 */
package com.velvatec.portal;

import static com.velvatec.portal.AppWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.razer.wifi.R;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.api.APIParser;
import com.velvatec.portal.lionic.api.APIService;
import com.velvatec.portal.lionic.util.Credential;
import com.velvatec.portal.lionic.view.DeviceFragment;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.PutParentalControl;
import com.velvatec.portal.service.cloud.response.GetParentalResp;
import com.velvatec.portal.service.cloud.response.GetParentalRespData;
import com.velvatec.portal.service.cloud.response.ParentalControlRule;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.ParentalControlEditPage;
import com.velvatec.portal.view.ParentalControlPage;
import com.velvatec.portal.view.PortalSettingsPage;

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

/** Parental control from the home page: its devices come from the traffic-management stand-in, its rules from the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class, qualifiers = "w400dp-h1600dp")
public class ParentalJobsTest {
    /**
     * The cloud rules and the traffic-management box are both keyed by this router MAC.
     */
    private static final String ROOT = "AA:BB:CC:00:00:10";

    private AppWorld world;
    private TrafficServer traffic;
    /**
     * The default HTTPS socket factory from before setUp replaced it, so tearDown can put it back.
     */
    private SSLSocketFactory platformSockets;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        traffic = TrafficServer.start();
        System.setProperty("lionic.api.host", traffic.host());
        System.setProperty("lionic.icon.host", traffic.host());
        // Saved before the swap, so that later tests' HTTPS does not keep using the server's
        // socket factory.
        platformSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(traffic.socketFactory());
        // The box must exist before a device can be connected to it.
        traffic.addBox(ROOT);
        // The app takes a traffic-management device's MAC as twelve hex digits.
        traffic.connect(ROOT, "a0b1c2d3e4f5", "kids-tablet", "Android", "Tablet", "Acme");
        world.cloud.routerOnline(AppWorld.router(ROOT, null, "Home"));
        world.setUpEarlier(ROOT);
    }

    @After
    public void tearDown() {
        world.stop();
        traffic.stop();
        // Clears the access token that parentalPage obtained, so it does not carry into the next
        // test.
        Credential.clearCredential(RuntimeEnvironment.getApplication());
        HttpsURLConnection.setDefaultSSLSocketFactory(platformSockets);
        System.clearProperty("lionic.api.host");
        System.clearProperty("lionic.icon.host");
    }

    /** From the home page, once the traffic-management device is known, to the parental control page. */
    private static MainActivity parentalPage() throws Exception {
        // Signs in to traffic management before the activity starts. Waiting for a device count of
        // 1 confirms that kids-tablet is known before leaving the home page.
        assertTrue(APIParser.parseGetAccessTokenResult(RuntimeEnvironment.getApplication(),
                APIService.getAccessToken(RuntimeEnvironment.getApplication(), "ada", "account-token")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> PageController.getActivePage() instanceof AdminHomePage && main.findViewById(R.id.devices_number) != null
                && "1".contentEquals(((TextView) main.findViewById(R.id.devices_number)).getText()));
        main.findViewById(R.id.portal_button).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof PortalSettingsPage && main.findViewById(R.id.parental_control) != null);
        main.findViewById(R.id.parental_control).performClick();
        waitUntil(() -> PageController.getActivePage() instanceof ParentalControlPage && main.findViewById(R.id.parental_control_enabled_switch) != null);
        return main;
    }

    @Test
    public void j12_removingANightRule_removesBothOfItsHalves() throws Exception {
        // The night from Monday 22:00 to Tuesday 06:00 is held as two rules that meet at midnight,
        // alongside an unrelated Saturday rule.
        hold(rule("22:00", "23:59", "Mon"), rule("00:00", "06:00", "Tue"), rule("09:00", "10:00", "Sat"));

        MainActivity main = parentalPage();
        RecyclerView list = main.findViewById(R.id.parental_control_recyclerView);
        // The switch, the section header, the night (its halves shown as one) and the Saturday rule.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        // Row 2 is the joined night row. Removing it through the edit page must delete both halves
        // in the cloud, leaving only the Saturday rule.
        LionicJobsTest.tap(list, 2);
        waitUntil(() -> PageController.getActivePage() instanceof ParentalControlEditPage && main.findViewById(R.id.bt_remove_device) != null);
        main.findViewById(R.id.bt_remove_device).performClick();
        NetworkJobsTest.confirm(main, main.getString(R.string.parental_control_remove_device_desc));
        waitUntil(() -> PageController.getActivePage() instanceof ParentalControlPage && rules().length == 1);
        // Weekdays is trimmed before comparing, so spaces around the day do not matter.
        assertEquals("09:00-10:00 Sat", rules()[0].StartTime + "-" + rules()[0].StopTime + " " + rules()[0].Weekdays.trim());
    }

    @Test
    public void j12_nightHalvesOfTwoDevices_areNotJoined() throws Exception {
        // This half matches the Monday rule in time but has another MAC and name, so the two must
        // stay separate rows.
        ParentalControlRule phone = rule("00:00", "06:00", "Tue");
        phone.SrcMac = "b0:b1:c2:d3:e4:f5";
        phone.DeviceName = "phone";
        hold(rule("22:00", "23:59", "Mon"), phone);

        MainActivity main = parentalPage();
        RecyclerView list = main.findViewById(R.id.parental_control_recyclerView);
        // The switch, the section header and a row for each device.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
    }

    /** The cloud holds these rules, on, for the router. */
    private static void hold(ParentalControlRule... held) throws Exception {
        PutParentalControl put = new PutParentalControl();
        put.ManagerId = ROOT;
        // The apid comes from the cloud's current data, so hold makes one get call before its put;
        // the rules go in with the state on.
        put.apid = parental().apid;
        put.state = true;
        put.setRules(held);
        CloudSvc.getInstance().updateParentalControl(put, new CloudSvc.OnResultListener<RespBase>() {
            @Override
            public void onSuccess(int status, RespBase result) {
            }

            @Override
            public void onError(int status, RespBase resp) {
            }
        });
        // The listener ignores the reply; completion is judged by the cloud holding as many rules
        // as were given.
        waitUntil(() -> rules().length == held.length);
    }

    private static ParentalControlRule rule(String start, String stop, String weekdays) {
        ParentalControlRule rule = new ParentalControlRule();
        // Every rule built here belongs to kids-tablet: the MAC connected in setUp, written with
        // colons.
        rule.SrcMac = "a0:b1:c2:d3:e4:f5";
        rule.DeviceName = "kids-tablet";
        rule.StartTime = start;
        rule.StopTime = stop;
        rule.Weekdays = weekdays;
        return rule;
    }

    @Test
    public void j12_aNightRuleForADevicePicked_splitAtMidnight() throws Exception {
        MainActivity main = parentalPage();
        // The page loads the rules when it starts and then shows the state the cloud holds (off).
        waitUntil(() -> {
            ((SwitchCompat) main.findViewById(R.id.parental_control_enabled_switch)).setChecked(true);
            // Setting the switch again on every poll keeps it on after the reload turns it off.
            // The add button shows only while the switch is on.
            return main.findViewById(R.id.fab).isShown();
        });
        main.findViewById(R.id.fab).performClick();
        // The device picker must list the device as online before its row is tapped.
        waitUntil(() -> PageController.getActivePage() instanceof DeviceFragment
                && AppWorld.text(main.findViewById(R.id.rv_content)).contains(main.getString(R.string.device_online)));
        // Tapping row 1 picks the device and opens the edit page for a new rule.
        LionicJobsTest.tap(main.findViewById(R.id.rv_content), 1);
        waitUntil(() -> PageController.getActivePage() instanceof ParentalControlEditPage && main.findViewById(R.id.start_time_layout) != null);

        // Mondays (the page's default day) from 22:00 to 06:00.
        setTime(main, R.id.start_time_layout, 22);
        // 22 to 6 crosses midnight, so applying must store two rules, Monday 22:00-23:59 and
        // Tuesday 00:00-06:00. The list shows them as one row after the switch and the header,
        // three items in all.
        setTime(main, R.id.end_time_layout, 6);
        SettingsJobsTest.apply(main);
        waitUntil(() -> PageController.getActivePage() instanceof ParentalControlPage && main.findViewById(R.id.parental_control_recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.parental_control_recyclerView)).getAdapter().getItemCount() == 3);
        ParentalControlRule[] rules = rules();
        assertEquals(2, rules.length);
        assertEquals("a0:b1:c2:d3:e4:f5 22:00-23:59 Mon", rules[0].SrcMac + " " + rules[0].StartTime + "-" + rules[0].StopTime + " " + rules[0].Weekdays.trim());
        assertEquals("00:00-06:00 Tue", rules[1].StartTime + "-" + rules[1].StopTime + " " + rules[1].Weekdays.trim());
    }

    /** Picks a whole hour in the time dialog that the row opens. */
    private static void setTime(MainActivity main, int row, int hour) throws Exception {
        // (The rows' click listeners take one click per pass of the main looper.)
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        // The row's click opens a TimePickerDialog, taken as the latest dialog. Minutes are set to
        // 0 before pressing OK.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ParentalControlRule[] rules() throws Exception {
        return parental().getRules();
    }

    /**
     * Each call fetches from the cloud and blocks until the reply arrives, so the values reflect
     * what the cloud holds after the app's own writes.
     */
    private static GetParentalRespData parental() throws Exception {
        GetParentalResp[] got = new GetParentalResp[1];
        CloudSvc.getInstance().getParentalControl(ROOT, new CloudSvc.OnResultListener<GetParentalResp>() {
            @Override
            public void onSuccess(int status, GetParentalResp result) {
                got[0] = result;
            }

            @Override
            public void onError(int status, RespBase resp) {
            }
        });
        waitUntil(() -> got[0] != null);
        // getData(ROOT) picks this router's entry out of the response.
        return got[0].getData(ROOT);
    }
}
