/*
 * Scans for devices and reports each one as a Portal through Listener.onFound, or reports a
 * numbered error through onFailed. newInstance returns a BlePortalFinder, and scanning runs
 * between startScan and cancelScan.
 */
package com.velvatec.libportal;

import android.content.Context;

public abstract class PortalFinder {
    /**
     * Codes 1 to 5 have the same names and values as the platform ScanCallback.SCAN_FAILED_*
     * constants; 6 and 7 add the permission and adapter-off cases.
     */
    public static final int SCAN_FAILED_ALREADY_STARTED                = 1;
    public static final int SCAN_FAILED_APPLICATION_REGISTRATION_FAILED = 2;
    public static final int SCAN_FAILED_INTERNAL_ERROR                 = 3;
    public static final int SCAN_FAILED_FEATURE_UNSUPPORTED            = 4;
    public static final int SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES      = 5;
    public static final int SCAN_FAILED_PERMISSION_NOT_GRANT           = 6;
    public static final int SCAN_FAILED_BLUETOOTH_STATE_NOT_ON         = 7;

    public interface Listener {
        void onFound(Portal portal);
        void onFailed(int errCode);
    }

    public static PortalFinder newInstance(Context context, Listener listener) {
        return new BlePortalFinder(context, listener);
    }

    public abstract void startScan();

    public abstract void cancelScan();
}
