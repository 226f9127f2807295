/*
 * Tracks the signal strength of one Bluetooth LE device, chosen by address, and reports each RSSI
 * reading through PortalProximity.Listener.onUpdate. startProximity starts a service-UUID-filtered
 * scan (or the legacy scan) and schedules discoveryRunnable on the main-thread handler after
 * scanPeriodMs. That runnable stops the scan, reschedules itself and starts the scan again, so the
 * scan is recycled every period. Each sighting of the target cancels the pending restart, reports
 * the RSSI and posts an immediate restart. The listener field marks a running session:
 * startProximity refuses to start while it is set, and cancelProximity clears it and sets stopped
 * to end the cycle.
 */
package com.velvatec.libportal;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.v4.app.ActivityCompat;

import com.velvatec.libcore.Utils;
import com.velvatec.libportal.beacon.ChipsetChecker;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BlePortalProximity extends PortalProximity {

    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner leScanner;
    /**
     * Bound to the main looper, so each restart of the scan runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private PortalProximity.Listener listener;
    private String targetAddress;
    /**
     * Starts true; discoveryRunnable returns at once while it is set, so a restart still queued
     * after cancelProximity does nothing.
     */
    private boolean stopped = true;
    /**
     * Static and set once during class initialization, shared by every instance.
     */
    private static int scanPeriodMs;

    // Restarts the scan periodically while proximity tracking is running
    private Runnable discoveryRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.i("Cancel discovery.");
            if (stopped) {
                return;
            }
            if (Utils.aboveApi21()) {
                leScanner.stopScan(scanCallback);
            } else {
                adapter.stopLeScan(legacyCallback);
            }
            // Rescheduled before the scan restarts, so the next restart is one full period after
            // this one.
            handler.postDelayed(discoveryRunnable, scanPeriodMs);
            Timber.i("Start discovery.");
            if (Utils.aboveApi21()) {
                ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
                if (Utils.aboveApi23()) {
                    scanSettingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                }
                scanSettingsBuilder
                        .setReportDelay(0)
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                UUID serviceUuid = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
                ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuid));
                List<ScanFilter> filters = new LinkedList<>();
                filters.add(scanFilterBuilder.build());
                leScanner.startScan(filters, scanSettingsBuilder.build(), scanCallback);
            } else {
                adapter.startLeScan(legacyCallback);
            }
        }
    };

    static {
        // MediaTek chipsets, as detected by ChipsetChecker, get a 25 s restart period; every other
        // chipset gets 15 s.
        if (ChipsetChecker.isMediaTekChipset()) {
            scanPeriodMs = 25 * 1000;
        } else {
            scanPeriodMs = 15 * 1000;
        }
    }

    private BluetoothAdapter.LeScanCallback legacyCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Timber.d("BDA: %s, RSSI: %d", device.getAddress(), rssi);

            // Addresses are compared ignoring case; a null listener means tracking is not running,
            // so sightings are ignored.
            if (listener == null || !targetAddress.equalsIgnoreCase(device.getAddress())) {
                return;
            }

            // Swaps the delayed restart for an immediate one. For example, a sighting 4 s into a
            // 15 s period restarts the scan now, and the next restart is due 15 s after that.
            handler.removeCallbacks(discoveryRunnable);
            listener.onUpdate(rssi);
            handler.post(discoveryRunnable);
        }
    };

    private ScanCallback scanCallback;

    public BlePortalProximity(Context context, String target) {
        this.context = context;
        this.targetAddress = target;

        adapter = BluetoothAdapter.getDefaultAdapter();

        if (Utils.aboveApi21()) {
            // The scanner is fetched once here and reused by every start and stop.
            leScanner = adapter.getBluetoothLeScanner();
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    int rssi = result.getRssi();

                    Timber.d("BDA: %s, RSSI: %d", device.getAddress(), rssi);

                    if (listener == null || !targetAddress.equalsIgnoreCase(device.getAddress())) {
                        return;
                    }

                    handler.removeCallbacks(discoveryRunnable);
                    listener.onUpdate(rssi);
                    handler.post(discoveryRunnable);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    Timber.i("onBatchScanResults.");
                    Timber.d("Count: %d", results.size());
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // The failure is only logged; the listener is not told, so updates simply stop
                    // arriving.
                    Timber.e("onScanFailed. Error: %d", errorCode);
                }
            };
        }
    }

    @Override
    public void startProximity(Listener listener) {
        int permission1 = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permission2 = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Either location permission is enough; if both are denied, the method returns without
        // notifying anyone and without marking a session as running.
        if (permission1 != PackageManager.PERMISSION_GRANTED && permission2 != PackageManager.PERMISSION_GRANTED) {
            Timber.i("Insufficient permission.");
            return;
        }

        // A second start while a listener is set is ignored, and the earlier listener is kept.
        if (this.listener != null) {
            Timber.i("Request start discovery while discovering.");
            return;
        }

        if (adapter.isDiscovering()) {
            Timber.i("Cancel current discovery.");
            adapter.cancelDiscovery();
        }

        stopped = false;
        // The first restart comes one period after the start unless a sighting of the target
        // triggers one sooner.
        handler.postDelayed(discoveryRunnable, scanPeriodMs);

        // Set before the scan starts, because the callbacks ignore results while listener is null.
        this.listener = listener;

        Timber.i("Start discovery.");
        if (Utils.aboveApi21()) {
            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            if (Utils.aboveApi23()) {
                scanSettingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            }
            scanSettingsBuilder
                    .setReportDelay(0)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            UUID serviceUuid = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
            ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuid));
            List<ScanFilter> filters = new LinkedList<>();
            filters.add(scanFilterBuilder.build());
            leScanner.startScan(filters, scanSettingsBuilder.build(), scanCallback);
        } else {
            adapter.startLeScan(legacyCallback);
        }
    }

    @Override
    public void cancelProximity() {
        // Stopping the cycle comes before the listener check, so a pending restart is cleared even
        // when no session is running.
        stopped = true;
        handler.removeCallbacks(discoveryRunnable);

        if (listener == null) {
            Timber.i("Request cancel discovery while discovery is not running.");
            return;
        }

        // Cleared before the scan stops, so any late callback sees a null listener and returns.
        listener = null;
        Timber.i("Cancel discovery.");
        if (Utils.aboveApi21()) {
            leScanner.stopScan(scanCallback);
        } else {
            adapter.stopLeScan(legacyCallback);
        }
    }
}
