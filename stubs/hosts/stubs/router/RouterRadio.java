package stubs.router;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;
import stubs.world.CloudLink;
import stubs.world.RouterInfo;

/**
 * Stand-in, not part of the app: the air between the phone and the router stand-ins under Robolectric. It puts
 * each {@link Router} on Robolectric's Bluetooth adapter (a scan result with the advertisement that libportal's
 * scanner reads, a GATT server), and links the app's GATT client to it: {@link RoutingGattShadow} hands the app's
 * writes, reads and MTU request to the router's server callback, and {@link RoutingGattServerShadow} carries the
 * server's read responses back. Connections are made on the radio's own thread, as a peripheral answers.
 */
public final class RouterRadio {

    /** The phone as the routers see it. */
    static final String PHONE = "02:00:00:00:00:00";

    static volatile RouterRadio current;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Map<String, Router> routers = new LinkedHashMap<>();
    private final Map<String, ScanResult> advertised = new LinkedHashMap<>();
    private final Map<Integer, byte[]> responses = new LinkedHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();
    private final ExecutorService air = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "router-radio");
        t.setDaemon(true);
        return t;
    });

    private RouterRadio(Context context) {
        this.context = context;
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
    }

    /** Switches the phone's Bluetooth on and makes this the radio that the two shadows route through. */
    public static RouterRadio install(Context context) {
        current = new RouterRadio(context);
        return current;
    }

    /** A router with this MAC comes up (and tells the cloud, if it has one). */
    public synchronized Router add(String mac, CloudLink cloud) {
        Router router = new Router(this, mac, cloud);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        router.server = manager.openGattServer(context, router.callback);
        router.server.addService(service());
        routers.put(router.mac, router);

        BluetoothDevice device = adapter.getRemoteDevice(router.mac);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(gatt -> connect(router, gatt));
        router.announce();
        return router;
    }

    /** The router's advertisement, as the next scan sees it, replaces the one before. */
    synchronized void advertise(Router router) {
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        Set<ScanResult> results = ReflectionHelpers.getField(scanner, "scanResults");
        results.remove(advertised.get(router.mac));
        ScanResult result = new ScanResult(adapter.getRemoteDevice(router.mac),
                ScanRecord.parseFromBytes(advertisement(router)), -50, SystemClock.elapsedRealtimeNanos());
        advertised.put(router.mac, result);
        scanner.addScanResult(result);
    }

    public synchronized Router get(String mac) {
        return routers.get(mac.toUpperCase());
    }

    private static BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(Router.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < Router.CHARACTERISTICS.length; i++) {
            boolean write = i % 2 == 0;
            service.addCharacteristic(new BluetoothGattCharacteristic(Router.CHARACTERISTICS[i],
                    write ? BluetoothGattCharacteristic.PROPERTY_WRITE : BluetoothGattCharacteristic.PROPERTY_READ,
                    write ? BluetoothGattCharacteristic.PERMISSION_WRITE : BluetoothGattCharacteristic.PERMISSION_READ));
        }
        return service;
    }

    /**
     * Flags, the 16-bit service 0xFFF0, the name, and the manufacturer frame: company, frame type 0, version 0,
     * vendor id 3 and the router's product type (little-endian), the MAC (little-endian),
     * capacity, the status bitmap.
     */
    private static byte[] advertisement(Router router) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {2, 0x01, 0x06, 3, 0x03, (byte) 0xf0, (byte) 0xff}, 0, 7);
        byte[] name = router.advertisedName().getBytes(StandardCharsets.UTF_8);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        byte[] frame = new byte[22];
        frame[4] = 3;
        frame[6] = (byte) router.productType();
        String[] octets = router.mac.split(":");
        for (int i = 0; i < 6; i++) {
            frame[8 + i] = (byte) Integer.parseInt(octets[5 - i], 16);
        }
        frame[18] = (byte) router.advertisedFlags();
        out.write(frame.length + 1);
        out.write(0xff);
        out.write(frame, 0, frame.length);
        return out.toByteArray();
    }

    private void connect(Router router, BluetoothGatt gatt) {
        ShadowBluetoothGatt client = Shadow.extract(gatt);
        client.addDiscoverableService(service());
        air.execute(() -> {
            if (router.isOn()) {
                ((ShadowBluetoothGattServer) Shadow.extract(router.server)).notifyConnection(phone());
                client.notifyConnection(router.mac);
            } else {
                client.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    private BluetoothDevice phone() {
        return adapter.getRemoteDevice(PHONE);
    }

    private synchronized Router routerOf(BluetoothGatt gatt) {
        return routers.get(gatt.getDevice().getAddress());
    }

    private static BluetoothGattCharacteristic served(Router router, BluetoothGattCharacteristic c) {
        return router.server.getService(Router.SERVICE).getCharacteristic(c.getUuid());
    }

    /** A write from the app reaches the router's server; false if no router is there. */
    boolean write(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, boolean responseNeeded) {
        Router router = routerOf(gatt);
        if (router == null || !router.isOn()) {
            return false;
        }
        router.callback.onCharacteristicWriteRequest(phone(), requests.incrementAndGet(), served(router, c), false,
                responseNeeded, 0, value);
        return true;
    }

    /** A read from the app: the value that the router's server responds with, or null if none. */
    byte[] read(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        Router router = routerOf(gatt);
        if (router == null || !router.isOn()) {
            return null;
        }
        int id = requests.incrementAndGet();
        router.callback.onCharacteristicReadRequest(phone(), id, 0, served(router, c));
        synchronized (responses) {
            return responses.remove(id);
        }
    }

    void responded(int requestId, byte[] value) {
        if (value != null) {
            synchronized (responses) {
                responses.put(requestId, value);
            }
        }
    }

    void mtu(BluetoothGatt gatt, int mtu) {
        Router router = routerOf(gatt);
        if (router != null) {
            router.callback.onMtuChanged(phone(), mtu);
        }
    }

    void closed(BluetoothGatt gatt) {
        Router router = routerOf(gatt);
        if (router != null) {
            ((ShadowBluetoothGattServer) Shadow.extract(router.server)).notifyDisconnection(phone());
        }
    }

    /** The router (other than node) that is on and whose 5G network has this SSID and key: a mesh root. */
    synchronized Router meshRoot(String meshId, String password, Router node) {
        for (Router r : routers.values()) {
            if (r != node && r.isOn()) {
                for (RouterInfo.Wifi wifi : r.info().wifis) {
                    if (wifi.band.equals("5G") && wifi.ssid.equals(meshId) && wifi.password.equals(password)) {
                        return r;
                    }
                }
            }
        }
        return null;
    }
}
