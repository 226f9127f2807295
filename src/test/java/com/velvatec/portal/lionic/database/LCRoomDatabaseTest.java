/*
 * Runs the Room DAOs for apps and devices against a fresh in-memory LCRoomDatabase. The database
 * is built before each test and closed after it. Main-thread queries are allowed so the DAO calls
 * can run straight on the test thread. The app test covers the QoS query with and without a
 * category filter, and deletion. The device test covers an insert that keeps existing MACs, an
 * update that skips unknown ones, and both delete paths.
 */
package com.velvatec.portal.lionic.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.arch.persistence.room.Room;

import com.velvatec.portal.lionic.item.ItemApp;
import com.velvatec.portal.lionic.item.ItemDevice;
import com.velvatec.portal.lionic.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The checked-in Room DAOs and their SQL, on the schema Room builds from the entities. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LCRoomDatabaseTest {
    private LCRoomDatabase db;

    @Before
    public void setUp() {
        // In memory, so each test starts with empty tables and nothing outlives close.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), LCRoomDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void appsByQosLeaveOutFilteredCategories() {
        db.itemAppDao().insert(Arrays.asList(
                new ItemApp(1, 240, 240, "{\"DEFAULT\":\"Chat\"}", 5, Constants.QOS_NORMAL),
                new ItemApp(2, 37000, 0, "{\"DEFAULT\":\"Updates\"}", 5, Constants.QOS_NORMAL),
                new ItemApp(3, 200, 200, "{\"DEFAULT\":\"Arena\"}", 5, Constants.QOS_ONLINE_GAME)));

        // App 2 drops out under CATEGORY_FILTER. The comparison with a bare new ItemApp(1) passes,
        // so equality ignores the other fields set above.
        assertEquals(Collections.singletonList(new ItemApp(1)),
                db.itemAppDao().getByQos(Constants.QOS_NORMAL, Constants.CATEGORY_FILTER));
        // An empty filter leaves both QOS_NORMAL apps; app 3 has another QoS and never matches.
        assertEquals(2, db.itemAppDao().getByQos(Constants.QOS_NORMAL, new int[0]).size());
        // The show name is read from the DEFAULT entry of the stored name JSON.
        assertEquals("Arena", db.itemAppDao().getById(3).getShowName());

        db.itemAppDao().deleteAll();
        assertNull(db.itemAppDao().getById(1));
    }

    /** A device as the service sends it: it always carries last_active, which the row reader needs. */
    private static ItemDevice device(String mac, String nickName) {
        ItemDevice device = new ItemDevice(mac, nickName);
        device.setLastActive(1L);
        return device;
    }

    @Test
    public void devicesInsertIgnoresKnownMacsAndUpdateChangesThem() {
        db.itemDeviceDao().insert(Collections.singletonList(device("aa:01", "Desk")));
        // aa:01 already exists, so its new nickname Other is ignored, while aa:02 is added.
        db.itemDeviceDao().insert(Arrays.asList(device("aa:01", "Other"), device("aa:02", null)));
        assertEquals("Desk", db.itemDeviceDao().getByMac("aa:01").getNickName());
        assertEquals(2, db.itemDeviceDao().getAll().size());

        ItemDevice desk = db.itemDeviceDao().getByMac("aa:01");
        desk.setCustomizedPriority(2);
        desk.setLastActive(1000L);
        // aa:03 has no row, so update leaves it out instead of inserting it.
        db.itemDeviceDao().update(Arrays.asList(desk, device("aa:03", null)));
        assertEquals(2, (int) db.itemDeviceDao().getByMac("aa:01").getCustomizedPriority());
        assertEquals(1000L, (long) db.itemDeviceDao().getByMac("aa:01").getLastActive());
        assertNull(db.itemDeviceDao().getByMac("aa:03"));

        db.itemDeviceDao().deleteByMac("aa:01");
        // Removes the row by its MAC alone, since this bare object carries nothing else.
        db.itemDeviceDao().delete(new ItemDevice("aa:02"));
        assertEquals(0, db.itemDeviceDao().getAll().size());
    }
}
