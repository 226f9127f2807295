/*
 * Discovers nearby Portal devices over Bluetooth LE and hands each one it recognizes to a
 * PortalFinder.Listener. startScan checks location permission and adapter state, then starts a
 * fresh background HandlerThread. It then starts either a service-UUID-filtered BluetoothLeScanner
 * scan (when Utils.aboveApi21() holds) or the legacy adapter scan. Both callbacks post each result
 * onto that thread, where BleConnection.fromAdvertisement parses the advertisement and a non-null
 * connection is passed to onFound with its RSSI. The shared scanning flag makes callbacks drop
 * results once cancelScan has run, and cancelScan quits the thread and stops whichever scan API
 * was used.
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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.support.v4.app.ActivityCompat;

import com.velvatec.libcore.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

@TargetApi(23)
class BlePortalFinder extends PortalFinder {

    private Context context;

    private BluetoothLeScanner leScanner;
    private BluetoothAdapter adapter;

    /**
     * Created only when Utils.aboveApi21() holds at construction and otherwise stays null, which
     * is why cancelScan checks it before stopScan.
     */
    private ScanCallback scanCallback;
    /**
     * Always created, but used only on the branch where Utils.aboveApi21() is false.
     */
    private BluetoothAdapter.LeScanCallback legacyCallback;

    private PortalFinder.Listener listener;

    /**
     * Replaced on every startScan, and handler is rebuilt on its looper, so parsing and listener
     * calls run on this thread rather than the scan callback's thread.
     */
    private HandlerThread scanThread;
    private Handler handler;

    /**
     * Set true just before a scan starts and false at the end of cancelScan; both callbacks return
     * at once while it is false.
     */
    private boolean scanning = false;

    public BlePortalFinder(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;

        adapter = BluetoothAdapter.getDefaultAdapter();
        legacyCallback = new LegacyScanCallback();

        if (Utils.aboveApi21()) {
            scanCallback = new BleScanCallback();
        }
    }

    @Override public void startScan() {
        int permission1 = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permission2 = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // One location permission suffices; the scan fails with code 6 only when fine and coarse
        // are both denied, and no thread is created.
        if (permission1 != PackageManager.PERMISSION_GRANTED && permission2 != PackageManager.PERMISSION_GRANTED) {
            Timber.i("Insufficient permission.");

            listener.onFailed(6);
            return;
        }

        // A null adapter (no Bluetooth) or any state other than STATE_ON reports code 7, on the
        // same onFailed channel that scan errors use.
        if (adapter == null || adapter.getState() != BluetoothAdapter.STATE_ON) {
            Timber.e("startScan: fail, bt is off.");

            listener.onFailed(7);
            return;
        }

        // Quits a thread left by an earlier startScan that had no cancelScan, so repeated starts
        // do not leave extra looper threads running.
        if (scanThread != null) {
            scanThread.quit();
        }
        scanThread = new HandlerThread("BlePortalFinder");
        scanThread.start();

        handler = new Handler(scanThread.getLooper());

        Timber.i("startScan: %s", Thread.currentThread().getName());

        // Cancel an ongoing classic discovery
        if (adapter.isDiscovering()) {
            Timber.i("Cancel current discovery");
            adapter.cancelDiscovery();
        }

        Timber.i("Start discovery");

        // Set before the scan starts so that the first results are not dropped by the callbacks'
        // check.
        scanning = true;

        if (Utils.aboveApi21()) {
            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            if (Utils.aboveApi23()) {
                scanSettingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            }
            // A report delay of 0 delivers each hit through onScanResult, which is why
            // onBatchScanResults only logs.
            scanSettingsBuilder
                    .setReportDelay(0)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            UUID serviceUuid = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
            // Only advertisements carrying this service UUID reach the callback; the legacy path
            // has no filter, so there fromAdvertisement alone screens devices.
            ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuid));
            List<ScanFilter> filters = new LinkedList<>();
            filters.add(scanFilterBuilder.build());
            // The scanner is fetched once and then reused by later scans.
            if (leScanner == null) {
                leScanner = adapter.getBluetoothLeScanner();
            }
            leScanner.startScan(filters, scanSettingsBuilder.build(), scanCallback);
        } else {
            adapter.startLeScan(legacyCallback);
        }
    }

    @Override public void cancelScan() {
        if (adapter == null) {
            return;
        }

        if (scanThread != null) {
            scanThread.quit();
            scanThread = null;
        }

        // stopScan is skipped when the scanner or callback was never created or the adapter is no
        // longer on, but scanning is still cleared below.
        if (Utils.aboveApi21()) {
            if (leScanner != null
                    && scanCallback != null
                    && adapter.getState() == BluetoothAdapter.STATE_ON) {
                leScanner.stopScan(scanCallback);
            }
        } else {
            adapter.stopLeScan(legacyCallback);
        }
        scanning = false;
    }

    private class BleScanCallback extends ScanCallback {

        @Override public void onScanResult(int callbackType, final ScanResult result) {
            if (!scanning) {
                return;
            }

            // Posted to the scan thread, so a result delivered while handler is bound to a quit
            // looper is not processed.
            handler.post(new Runnable() {
                @Override public void run() {
                    Timber.d("BLE Device: Address=%s, RSSI=%d, Name=%s", result.getDevice().getAddress(), result.getRssi(), describeResult(result));

                    BluetoothDevice device = result.getDevice();
                    byte[] data = result.getScanRecord().getBytes();

                    // A null return means the advertisement is not a Portal device; the result is
                    // logged and nothing is reported.
                    BleConnection bleConnection = BleConnection.fromAdvertisement(context, device, data);

                    if (bleConnection != null) {
                        bleConnection.setLastRssi(result.getRssi());
                        listener.onFound(bleConnection);
                    } else {
                        Timber.d("BLE Device: Address=%s, not a Portal BLE", result.getDevice().getAddress());
                    }
                }
            });
        }

        @Override public void onBatchScanResults(List<ScanResult> results) {
            Timber.i("onBatchScanResults. Count=%d", results.size());
        }

        /**
         * The platform error code is passed to onFailed unchanged.
         */
        @Override public void onScanFailed(int errorCode) {
            Timber.e("onScanFailed. Code=%d", errorCode);
            listener.onFailed(errorCode);
        }

        /**
         * Used only for logging: prefers the device name, then the name in the scan record, then
         * the text "(null)".
         */
        private String describeResult(ScanResult result) {
            if (result.getDevice().getName() != null) {
                return result.getDevice().getName();
            }

            if (result.getScanRecord().getDeviceName() != null) {
                return result.getScanRecord().getDeviceName();
            }

            return "(null)";
        }
    }

    private class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {

        /**
         * The legacy API delivers the raw scan record bytes directly, and they go to the same
         * fromAdvertisement parser as the newer path.
         */
        @Override public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (!scanning) {
                return;
            }

            handler.post(new Runnable() {
                @Override public void run() {
                    Timber.d("BLE Device: Address=%s, RSSI=%d, Name=%s", device.getAddress(), rssi, describeDevice(device));

                    BleConnection bleConnection = BleConnection.fromAdvertisement(context, device, scanRecord);
                    if (bleConnection != null) {
                        bleConnection.setLastRssi(rssi);
                        listener.onFound(bleConnection);
                    } else {
                        Timber.d("BLE Device: Address=%s, not a Portal BLE", device.getAddress());
                    }
                }
            });
        }

        private String describeDevice(BluetoothDevice device) {
            if (device.getName() != null) {
                return device.getName();
            }

            return "(null)";
        }
    }
}
