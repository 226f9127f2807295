/*
 * Watches BLE advertisements from one device address and reports a status value decoded from each
 * matching advertisement. start() cancels any classic discovery and begins a low-latency LE scan.
 * It uses BluetoothLeScanner with a service UUID filter when Utils.aboveApi21() is true, and the
 * adapter's legacy LE scan otherwise. A main-looper Handler runs rescanTask, which stops and
 * restarts the scan after scanTimeoutMs, or at once after each reported match, so scanning keeps
 * cycling until cancel(). Both scan callbacks follow the same steps: drop results after cancel,
 * match the address, parse the scan record with TlvParser, combine bits according to filterMask,
 * and call the listener.
 */
package com.velvatec.libportal;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.velvatec.libcore.Utils;
import com.velvatec.libportal.beacon.ChipsetChecker;
import com.velvatec.libportal.beacon.TlvParser;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.M)
class BleAdvMonitor extends PortalAdvMonitor {
    private BluetoothAdapter bluetoothAdapter;
    private String btAddress;

    private Handler handler;
    private Listener listener;
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private boolean scanning = false;
    /**
     * Starts true, so rescanTask and both callbacks do nothing until start() clears it; cancel()
     * sets it again to end the cycle.
     */
    private boolean cancelled = true;
    /**
     * Selects which parsed bits the callbacks report; the constructor sets it to
     * FILTER_SERVICE_STATUS_MASK (0x0E).
     */
    private int filterMask;

    /**
     * Delay in milliseconds before rescanTask restarts the scan; fixed once when the class loads.
     */
    private static int scanTimeoutMs;

    static {
        // 25000 ms when ChipsetChecker reports a match, 15000 ms otherwise.
        if (ChipsetChecker.isMediaTekChipset()) {
            scanTimeoutMs = 25000;
        } else {
            scanTimeoutMs = 15000;
        }
    }

    public BleAdvMonitor(String btAddress, Listener listener) {
        // Bound to the main looper, so rescanTask always runs on the main thread, whichever thread
        // called start() or delivered the scan result.
        handler = new Handler(Looper.getMainLooper());
        filterMask = FILTER_SERVICE_STATUS_MASK;
        this.btAddress = btAddress;
        this.listener = listener;

        setup();
    }

    private void setup() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        leScanCallback = new LegacyLeScanCallback();
    }

    public void setFilter(int filterMask)
    {
        this.filterMask = filterMask;
    }

    public void start()
    {
        Timber.i("startScan: %s", Thread.currentThread().getName());

        if (bluetoothAdapter.isDiscovering()) {
            Timber.i("Cancel current discovery");
            bluetoothAdapter.cancelDiscovery();
        }

        Timber.i("Start discovery");
        // Must be cleared before startLeScan, otherwise the callbacks and the first rescanTask
        // would treat the scan as cancelled.
        cancelled = false;
        startLeScan();
    }

    public void cancel()
    {
        Timber.i("cancel Scanning: %s", Thread.currentThread().getName());
        cancelled = true;
        // Removing the pending rescan stops a new scan from being scheduled; the cancelled flag
        // also stops a task that is already running.
        handler.removeCallbacks(rescanTask);
        stopLeScan();
    }

    /**
     * Restart cycle: stopping and then calling startLeScan posts this task again, so it repeats
     * every scanTimeoutMs until cancel().
     */
    private Runnable rescanTask = new Runnable() {
        @Override
        public void run() {
            Timber.i("Rescan task run.");
            if (!cancelled) {
                stopLeScan();
                startLeScan();
            }
        }
    };

    private boolean startLeScan() {
        Timber.i("startScan.");
        scanning = true;

        // The earlier pending rescan is dropped so only one is queued. The timer is armed before
        // the scanner check, so when no BluetoothLeScanner is available and this returns false,
        // rescanTask still retries after the timeout.
        handler.removeCallbacks(rescanTask);
        handler.postDelayed(rescanTask, scanTimeoutMs);

        if (Utils.aboveApi21()) {
            if (leScanner == null) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }

            if (leScanner == null) {
                Timber.i("startLeScan: cannot get BluetoothLeScanner");
                return false;
            }

            if (scanCallback == null) {
                scanCallback = new LollipopScanCallback();
            }

            ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
            // Aggressive match mode is set only when Utils.aboveApi23() is true; a report delay of
            // 0 delivers each result at once instead of in batches.
            if (Utils.aboveApi23()) {
                settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            }
            settingsBuilder.setReportDelay(0).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

            ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
            // Only advertisements carrying this one service UUID reach LollipopScanCallback; the
            // legacy path has no such filter and relies on the address check alone.
            filterBuilder.setServiceUuid(new ParcelUuid(UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB")));

            List<ScanFilter> filters = new LinkedList<>();
            filters.add(filterBuilder.build());

            leScanner.startScan(filters, settingsBuilder.build(), scanCallback);
        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
        }

        return true;
    }

    private boolean stopLeScan() {
        Timber.i("stopScan.");
        scanning = false;

        if (Utils.aboveApi21()) {
            // Skips stopScan when no scanner or callback was ever created, or when the adapter is
            // not STATE_ON; the method returns true on every path.
            if (leScanner == null || scanCallback == null || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                return true;
            }

            leScanner.stopScan(scanCallback);
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }

        return true;
    }

    private class LollipopScanCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            int serviceStatus;

            if (cancelled) {
                return;
            }

            try {
                // getDevice() may be null here; the exception from logging is swallowed and the
                // null check below then rejects the result.
                Timber.i("[ScanCallback21] onScanResult, bda = " + result.getDevice().getAddress());
            } catch (Exception e) {

            }

            // The address is compared ignoring case; results from any other device are dropped.
            if (result.getDevice() == null || !btAddress.equalsIgnoreCase(result.getDevice().getAddress())) {
                return;
            }

            TlvParser parser = new TlvParser(result.getScanRecord().getBytes());
            // Worked values: filterMask 0x01 reports getLowBit(); 0x0F (own plus status masks)
            // reports getLowBit() | getBitfield(); any other mask, including the default 0x0E,
            // reports getBitfield() alone.
            if (filterMask == FILTER_SERVICE_OWN_MASK) {
                serviceStatus = parser.getLowBit();
            } else if (filterMask == (FILTER_SERVICE_OWN_MASK | FILTER_SERVICE_STATUS_MASK)) {
                serviceStatus = parser.getLowBit() | parser.getBitfield();
            } else {
                serviceStatus = parser.getBitfield();
            }

            if (listener != null) {
                Timber.i("[ScanCallback21] onScanResult, onChanged = " + serviceStatus);
                // Clearing the timed rescan and posting rescanTask right after the listener call
                // restarts the scan on the main thread as soon as a match is reported.
                handler.removeCallbacks(rescanTask);
                listener.onChanged(serviceStatus);
                handler.post(rescanTask);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Timber.i("[ScanCallback21] onBatchScanResults");
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Timber.i("[ScanCallback21] onScanFailed");
        }
    }

    private class LegacyLeScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            int serviceStatus;

            if (cancelled) {
                return;
            }

            try {
                Timber.i("[ScanCallback18] onScanResult, bda = " + device.getAddress());
            } catch (Exception e) {

            }

            // Same address check as the newer callback; a null device has already thrown inside
            // the swallowed logging block above.
            if (device == null || !btAddress.equalsIgnoreCase(device.getAddress())) {
                return;
            }

            TlvParser parser = new TlvParser(scanRecord);
            if (filterMask == FILTER_SERVICE_OWN_MASK) {
                serviceStatus = parser.getLowBit();
            } else if (filterMask == (FILTER_SERVICE_OWN_MASK | FILTER_SERVICE_STATUS_MASK)) {
                serviceStatus = parser.getLowBit() | parser.getBitfield();
            } else {
                serviceStatus = parser.getBitfield();
            }

            if (listener != null) {
                Timber.i("[ScanCallback18] onScanResult, onChanged = " + serviceStatus);
                handler.removeCallbacks(rescanTask);
                listener.onChanged(serviceStatus);
                handler.post(rescanTask);
            }
        }
    }
}
