/*
 * Checks how BleConnection.fromAdvertisement turns a raw BLE scan record into portal fields:
 * scanRecord assembles the record from length-type-data structures through record, and each test
 * feeds it, or a corrupted copy, together with one fixed device.
 */
package com.velvatec.libportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconTest {

    /**
     * Writes one advertising structure: a length byte counting the type byte plus the data, then
     * the type, then the low byte of each int; for example record(out, 0x03, 0xf0, 0xff) writes 03
     * 03 f0 ff.
     */
    private static void record(ByteArrayOutputStream out, int type, int... data) {
        out.write(data.length + 1);
        out.write(type);
        for (int b : data) {
            out.write(b);
        }
    }

    /** Manufacturer frame 0/0: mode (vendor) 1, capacity (product type) 4, id AB CD EF 01 02 03, bitmap. */
    private static byte[] scanRecord(int uuidType, int bitmap, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record(out, uuidType, 0xf0, 0xff);
        record(out, 0xff, 0x4c, 0, 0, 0, 1, 0, 4, 0, 0x03, 0x02, 0x01, 0xef, 0xcd, 0xab, 0, 0, 0, 0, bitmap, 0, 0, 0);
        if (name != null) {
            // The name structure uses type 0x09, the BLE complete local name, and its length
            // counts UTF-8 bytes rather than characters.
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            out.write(n.length + 1);
            out.write(0x09);
            out.write(n, 0, n.length);
        }
        return out.toByteArray();
    }

    private static BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    }

    @Test
    public void manufacturerDataBecomesThePortalsFields() {
        BleConnection portal = BleConnection.fromAdvertisement(RuntimeEnvironment.getApplication(), device(),
                scanRecord(0x03, 0x10, "router"));
        assertEquals("ABCDEF010203", portal.getProductId());
        assertEquals(1, portal.getVendorId());
        assertEquals(4, portal.getProductType());
        assertTrue(portal.isSMDSEnabled());
        assertFalse(portal.isOwned());
        // An unowned portal ignores its advertised "router" name and shows the prefix plus the
        // product id's last four hex digits.
        assertEquals(PortalIds.getPortalPrefix() + " 0203", portal.getName());
    }

    @Test
    public void anOwnedPortalKeepsItsAdvertisedName() {
        BleConnection portal = BleConnection.fromAdvertisement(RuntimeEnvironment.getApplication(), device(),
                scanRecord(0x02, 0x01, "Home"));
        // Only the list type and the bitmap differ from the first test; with these the portal
        // counts as owned and keeps its advertised name.
        assertTrue(portal.isOwned());
        assertEquals("Home", portal.getName());
    }

    @Test
    public void aRecordWithoutThePortalServiceIsRejected() {
        byte[] other = scanRecord(0x03, 0x10, "router");
        // Index 2 is the first data byte of the first structure, after its length and type;
        // changing it leaves a service list that fromAdvertisement rejects.
        other[2] = 0x0f;
        assertNull(BleConnection.fromAdvertisement(RuntimeEnvironment.getApplication(), device(), other));
    }
}
