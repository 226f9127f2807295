/*
 * Exercises the traffic API end to end. APIService makes HTTPS calls to a local TrafficServer,
 * APIParser turns the results into items and writes some of them into the app's Room tables, and
 * Credential holds the access token that logIn obtains. setUp saves the platform socket factory,
 * starts the server and points the API and icon hosts at it through system properties. tearDown
 * stops the server, drops the credential and restores the factory and the properties. Parsers that
 * write to Room run through off() on a worker thread, while the HTTP calls run on the test thread.
 */
package com.velvatec.portal.lionic.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velvatec.portal.App;
import com.velvatec.portal.lionic.item.ItemAppPriority;
import com.velvatec.portal.lionic.item.ItemBox;
import com.velvatec.portal.lionic.item.ItemDevice;
import com.velvatec.portal.lionic.item.ItemTraffic;
import com.velvatec.portal.lionic.util.Credential;
import com.velvatec.portal.lionic.util.ErrorHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.traffic.TrafficServer;

/** The traffic API through APIService and APIParser against the traffic stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class APIServiceTest {
    /**
     * Box serial in upper case. The box-with-devices test sends it lower-cased yet gets it back in
     * this form.
     */
    static final String BOX = "02:11:22:33:44:55";
    /**
     * MAC of the one device that startTraffic connects to the box.
     */
    static final String PHONE = "AA:00:00:00:00:01";

    private TrafficServer traffic;
    private SSLSocketFactory platformSockets;
    private Context context;

    /** Starts the stand-in, points the app's API and icon host settings at it and trusts its certificate. */
    static TrafficServer startTraffic() {
        TrafficServer traffic = TrafficServer.start();
        System.setProperty("lionic.api.host", traffic.host());
        System.setProperty("lionic.icon.host", traffic.host());
        // This is process-wide: every HttpsURLConnection made afterwards uses the server's
        // factory, which is why setUp saves the platform one first.
        HttpsURLConnection.setDefaultSSLSocketFactory(traffic.socketFactory());
        traffic.addBox(BOX);
        traffic.connect(BOX, PHONE, "pixel", "Android", "Smart Phone", "Google");
        // App 1001 is the one whose priority the QoS test sets and whose icon the icon test
        // downloads. App 1002 is named Arena and carries the traffic in the QoS test.
        traffic.addApp(1001, 240, 240, 2, 50, "Chat");
        traffic.addApp(1002, 200, 200, 0, 90, "Arena");
        return traffic;
    }

    @Before
    public void setUp() {
        // Saved before startTraffic replaces it, so tearDown can put the platform factory back.
        platformSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        traffic = startTraffic();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        traffic.stop();
        // Clears the credential that logIn or a test stored, so the next test starts logged out.
        Credential.clearCredential(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(platformSockets);
        System.clearProperty("lionic.api.host");
        System.clearProperty("lionic.icon.host");
    }

    /** Runs on a worker thread, as the app does: Room refuses the main thread. */
    static <T> T off(Callable<T> work) throws Exception {
        // Uses a fresh single-thread executor per call. The 30-second get bounds a hung call and
        // rethrows any failure wrapped in an ExecutionException.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get(30, TimeUnit.SECONDS);
        } finally {
            // Shutting down lets the finished worker thread end, so executors do not pile up
            // across calls.
            worker.shutdown();
        }
    }

    private void logIn() {
        // HTTP success is asserted with the result's text as the message, so a failure shows what
        // came back. Parsing then stores the token that later calls send.
        APIResult login = APIService.getAccessToken(context, "user-1", "account-token");
        assertTrue(login.toString(), login.isSuccess());
        assertTrue(APIParser.parseGetAccessTokenResult(context, login));
    }

    @Test
    public void loginThenBoxWithDevicesReplacesTheStoredDevices() throws Exception {
        off(() -> {
            // Seeds a device that the server never reported; the box-with-devices parse must
            // remove it.
            App.get().getDB().itemDeviceDao().insert(Collections.singletonList(new ItemDevice("bb:00:00:00:00:09")));
            return null;
        });
        logIn();
        assertNotNull(Credential.getCredential(context));

        // The lower-cased serial still finds the box.
        APIResult result = APIService.getBoxWithDevicesInfo(context, BOX.toLowerCase());
        assertTrue(result.toString(), result.isSuccess());
        ItemBox box = off(() -> APIParser.parseGetBoxWithDevicesInfoResult(result));
        assertEquals(BOX, box.getSsn());
        // QoS is off until a test patches it.
        assertFalse(box.getQosEnable());
        List<ItemDevice> devices = off(() -> App.get().getDB().itemDeviceDao().getAll());
        // Only the server's phone remains and the seeded bb: device is gone, so this parse
        // replaces the table rather than merging into it.
        assertEquals(1, devices.size());
        // The show name comes from the vendor and OS given to connect, Google and Android, rather
        // than from the name pixel.
        assertEquals("Google Android", devices.get(0).getShowName());
    }

    @Test
    public void unknownTokenGets401AndTheCredentialIsDropped() {
        // Seven hours ahead passes the expiry rule, so an unknown token is stored and then sent.
        assertTrue(Credential.setCredential(context, "u", "not-issued", System.currentTimeMillis() / 1000 + 7 * 3600));
        APIResult result = APIService.getBoxWithDevicesInfo(context, BOX);
        // The server answers 401 for a token it never issued.
        assertEquals(401, result.getResCode());
        assertFalse(result.isSuccess());

        // ErrorHandle needs an activity. For this 401 result it removes the stored credential.
        ErrorHandle.handle(Robolectric.setupActivity(android.app.Activity.class), result, null, "test");
        assertNull(Credential.getCredential(context));
    }

    @Test
    public void credentialMustOutliveSixHours() {
        long now = System.currentTimeMillis() / 1000;
        // Exactly six hours ahead fails and an empty user id fails, so the expiry must be strictly
        // later and the user must be named.
        assertFalse(Credential.setCredential(context, "u", "t", now + 6 * 3600));
        assertFalse(Credential.setCredential(context, "", "t", now + 7 * 3600));
        // now is in seconds, so 6 * 3600 + 60 is six hours and one minute ahead, which passes.
        assertTrue(Credential.setCredential(context, "u", "t", now + 6 * 3600 + 60));
        assertEquals("t", Credential.getCredential(context).getToken());
    }

    @Test
    public void qosLimitsAndAppPrioritiesArePatchedAndReadBack() {
        logIn();
        ItemBox change = new ItemBox(BOX);
        change.setQosEnable(true);
        // Only the download speed is set; upload then reads back as the server's 20.
        change.setQosDownloadSpeed(2);
        change.setQosAppPriority(Arrays.asList(new ItemAppPriority(1001, 1)));
        assertTrue(APIService.patchBoxInfo(context, change).isSuccess());

        // Read back through a fresh GET, which shows that the server kept the patch.
        ItemBox box = APIParser.parseGetBoxInfoResult(APIService.getBoxInfo(context, BOX));
        assertTrue(box.getQosEnable());
        assertEquals(2, (int) box.getQosDownloadSpeed());
        assertEquals(20, (int) box.getQosUploadSpeed());
        assertEquals(1001, box.getQosAppPriority().get(0).getAppId());
        assertEquals(1, box.getQosAppPriority().get(0).getPriority());

        // The limit caps the traffic that the box reports: 3000 kbps asked, 2 Mbps allowed.
        traffic.use(BOX, PHONE, 1002, 3000, 100);
        List<ItemTraffic> stat = APIParser.parseGetTrafficsResult(APIService.getTraffics(context, BOX, "ALL"));
        assertEquals(1, stat.size());
        // The 2 Mbps download limit caps the 3000 kbps used at 2000 kbps reported.
        assertEquals(2000, stat.get(0).getDlkbps());
        assertEquals(0, stat.get(0).getIdle());
    }

    @Test
    public void deviceRenameAndForgetReachTheServiceAndTheTable() throws Exception {
        logIn();
        // The rename is sent for the lower-case MAC, and the stored row is later found by the same
        // lower-case key.
        ItemDevice rename = new ItemDevice(PHONE.toLowerCase(), "Kitchen tablet");
        assertTrue(APIService.patchDeviceInfo(context, BOX, rename).isSuccess());
        APIResult renamed = APIService.getDevicesInfo(context, BOX);
        off(() -> {
            APIParser.parseGetDevicesInfoResult(renamed);
            return null;
        });
        assertEquals("Kitchen tablet", off(() -> App.get().getDB().itemDeviceDao().getByMac(PHONE.toLowerCase())).getShowName());

        ItemDevice forget = new ItemDevice(PHONE.toLowerCase());
        // A deletion time in seconds since the epoch marks the device as forgotten.
        forget.setDeletedAt(System.currentTimeMillis() / 1000);
        assertTrue(APIService.patchDeviceInfo(context, BOX, forget).isSuccess());
        APIResult forgotten = APIService.getDevicesInfo(context, BOX);
        off(() -> {
            APIParser.parseGetDevicesInfoResult(forgotten);
            return null;
        });
        // The forgotten device is gone from the table entirely, since no rows remain.
        assertTrue(off(() -> App.get().getDB().itemDeviceDao().getAll()).isEmpty());
    }

    @Test
    public void appsReplaceTheTableAndABadEntryKeepsTheOldRows() throws Exception {
        logIn();
        APIResult apps = APIService.getAppsInfo(context, BOX);
        off(() -> {
            APIParser.parseGetAppsInfoResult(apps);
            return null;
        });
        assertEquals("Arena", off(() -> App.get().getDB().itemAppDao().getById(1002)).getShowName());

        off(() -> {
            // An entry with only app_id makes this parse write nothing, so both rows from the
            // first parse stay.
            APIParser.parseGetAppsInfoResult(new APIResult(200, "{\"data\":[{\"app_id\":7}]}", null));
            return null;
        });
        assertEquals(2, (int) off(() -> App.get().getDB().itemAppDao().getAll().size()));
        // data sent as an object instead of a list gives an empty traffic list rather than an
        // exception.
        assertTrue(APIParser.parseGetTrafficsResult(new APIResult(200, "{\"data\":{}}", null)).isEmpty());
    }

    @Test
    public void appIconIsDownloadedAsAnImageFile() {
        // Creates files/app first, where the icon is then expected as 1001.png.
        new File(context.getFilesDir(), "app").mkdirs();
        assertTrue(APIService.getAppIcon(context, 1001));
        assertTrue(new File(context.getFilesDir(), "app/1001.png").length() > 0);
        // An app id that the server has no icon for gives false.
        assertFalse(APIService.getAppIcon(context, 4242));
    }
}
