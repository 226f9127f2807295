/*
 * Runs the two sync tasks the way the app runs them, as AsyncTasks whose callbacks reach the main
 * looper, against a local TrafficServer. setUp starts the server, points the API and icon hosts at
 * it and trusts its sockets. It also seeds one box with one device and two apps, and saves that
 * box as the selected one in shared preferences. tearDown stops the server, clears the credential
 * and restores the socket factory and host properties. sync() and the device-count test wait the
 * same way: they idle the main looper so posted callbacks run, sleep so background work can
 * progress, and stop once the callback has stored its result.
 */
package com.velvatec.portal.lionic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.velvatec.portal.App;
import com.velvatec.portal.Splash;
import com.velvatec.portal.lionic.api.APIParser;
import com.velvatec.portal.lionic.api.APIResult;
import com.velvatec.portal.lionic.api.APIService;
import com.velvatec.portal.lionic.item.ItemBox;
import com.velvatec.portal.lionic.item.ItemDevice;
import com.velvatec.portal.lionic.util.Credential;
import com.velvatec.portal.lionic.util.SharedPrefMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.traffic.TrafficServer;

/** SyncDataAsyncTask and SyncDeviceCountAsyncTask against the traffic stand-in and the app's Room database. */
@RunWith(RobolectricTestRunner.class)
public class SyncTasksTest {
    static final String BOX = "02:11:22:33:44:55";

    private TrafficServer traffic;
    private SSLSocketFactory platformSockets;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        platformSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        traffic = TrafficServer.start();
        System.setProperty("lionic.api.host", traffic.host());
        System.setProperty("lionic.icon.host", traffic.host());
        HttpsURLConnection.setDefaultSSLSocketFactory(traffic.socketFactory());
        traffic.addBox(BOX);
        traffic.connect(BOX, "aa:00:00:00:00:01", "desk", "Windows", "Computer", "Acme");
        traffic.addApp(1, 240, 240, 3, 10, "Bundled");
        traffic.addApp(1002, 200, 200, 0, 90, "Arena");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Saved in the SpfsCategory preferences, the same file that the assertions below read
        // from.
        SharedPrefMgr.saveSharedPref(activity, "SpfsBoxSelectedSSN", BOX, "SpfsCategory");
    }

    @After
    public void tearDown() {
        traffic.stop();
        Credential.clearCredential(activity);
        HttpsURLConnection.setDefaultSSLSocketFactory(platformSockets);
        System.clearProperty("lionic.api.host");
        System.clearProperty("lionic.icon.host");
    }

    private APIResult sync() throws Exception {
        // A one-element array lets the anonymous callback hand its result back to this method.
        APIResult[] result = new APIResult[1];
        new SyncDataAsyncTask(activity, new SyncDataAsyncTaskCallback() {
            @Override
            public void callBack(APIResult apiResult) {
                result[0] = apiResult;
            }
        }, false, false).execute();
        // At most 300 rounds. Each round advances the main looper by 50 ms and sleeps 20 ms in
        // real time, so the real wait is about 6 seconds plus the work itself.
        for (int i = 0; i < 300 && result[0] == null; i++) {
            // Runs the main-looper work due within the next 50 ms, such as the task's delivery to
            // the callback.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A null here means the callback never ran within the 300 rounds.
        assertNotNull("sync timed out", result[0]);
        return result[0];
    }

    private void logIn() {
        // Stores the credential that the sync needs. Without it the sync fails, as the 21001 test
        // shows.
        assertTrue(APIParser.parseGetAccessTokenResult(activity, APIService.getAccessToken(activity, "user-1", "token")));
    }

    @Test
    public void syncStoresTheBoxDevicesAppsAndIcons() throws Exception {
        logIn();
        assertTrue(sync().isSuccess());

        // The sync saves the box as JSON under SpfsBoxItem, and Gson reads it back into an
        // ItemBox.
        ItemBox box = new Gson().fromJson(SharedPrefMgr.loadSharedPref(activity, "SpfsBoxItem", null, "SpfsCategory"), ItemBox.class);
        assertEquals(BOX, box.getSsn());
        // The signature version saved on its own must equal the one inside the stored box.
        assertEquals(box.getAvcSigVer(), SharedPrefMgr.loadSharedPref(activity, "SpfsCurAvcSigVer", null, "SpfsCategory"));
        // Counted on a worker thread, since Room refuses the main thread. 2 is both seeded apps.
        assertEquals(2, (int) Executors.newSingleThreadExecutor().submit(() -> App.get().getDB().itemAppDao().getAll().size())
                .get(10, TimeUnit.SECONDS));
        // App 1 comes from the bundled icons, 1002 from the icon host.
        assertTrue(new File(activity.getFilesDir(), "app/0001.png").length() > 0);
        assertTrue(new File(activity.getFilesDir(), "app/0002.png").length() > 0);
        assertTrue(new File(activity.getFilesDir(), "app/1002.png").length() > 0);

        // A new signature brings a new app, which is remembered as new.
        traffic.addApp(1003, 280, 280, 2, 40, "Films");
        SharedPrefMgr.saveSharedPref(activity, "SpfsLastUpdateTime", 0L, "SpfsCategory");
        assertTrue(sync().isSuccess());
        // Only app 1003 is new, and it is stored as the id string.
        assertEquals("1003", SharedPrefMgr.loadSharedPref(activity, "SpfsNewAppIds", null, "SpfsCategory"));
        assertTrue(new File(activity.getFilesDir(), "app/1003.png").length() > 0);
    }

    @Test
    public void withoutAnAccountTheSyncFailsWith21001AndGoesBackToSplash() throws Exception {
        // No logIn here, so the sync runs with no credential.
        APIResult result = sync();
        assertEquals(21001, result.getResCode());
        // Besides the error code, the failing sync starts Splash as the application's next
        // activity.
        assertEquals(Splash.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceCountTakesDevicesActiveInTheLast90Seconds() throws Exception {
        // Seconds, the same unit as last active.
        long now = System.currentTimeMillis() / 1000;
        ItemDevice recent = new ItemDevice("aa:01");
        // 80 seconds ago falls inside the 90-second window and 100 seconds ago falls outside it,
        // so the expected count is 1.
        recent.setLastActive(now - 80);
        ItemDevice gone = new ItemDevice("aa:02");
        gone.setLastActive(now - 100);
        // Inserted on a worker thread and waited for, so both rows exist before the count task
        // starts.
        Executors.newSingleThreadExecutor().submit(() -> App.get().getDB().itemDeviceDao().insert(Arrays.asList(recent, gone)))
                .get(10, TimeUnit.SECONDS);

        // -1 marks that there is no answer yet, since a real count can be 0.
        int[] count = {-1};
        new SyncDeviceCountAsyncTask(new SyncDeviceCountAsyncTaskCallback() {
            @Override
            public void callBack(int devNum) {
                count[0] = devNum;
            }
        }).execute();
        // Same waiting as in sync(), ending as soon as the count is no longer negative.
        for (int i = 0; i < 300 && count[0] < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(1, count[0]);
    }
}
