/*
 * Base type and factory for the advertisement monitor: newInstance always returns a BleAdvMonitor,
 * callers choose the reported bits with setFilter, and cancel() stops the watch.
 */
package com.velvatec.libportal;

public abstract class PortalAdvMonitor {
    public static final byte SERVICE_STATUS_MASK_OWN = 0x01;
    public static final byte SERVICE_STATUS_MASK_CLOUD_READY = 0x02;
    public static final byte SERVICE_STATUS_MASK_REDWOOD_UPGRADING = 0x04;
    public static final byte SERVICE_STATUS_MASK_AGENT_UPGRADING = 0x08;

    public static final byte FILTER_SERVICE_OWN_MASK = SERVICE_STATUS_MASK_OWN;
    /**
     * 0x02 | 0x04 | 0x08 = 0x0E; combined with FILTER_SERVICE_OWN_MASK (0x01) it gives 0x0F.
     */
    public static final byte FILTER_SERVICE_STATUS_MASK = (byte)(SERVICE_STATUS_MASK_CLOUD_READY | SERVICE_STATUS_MASK_REDWOOD_UPGRADING | SERVICE_STATUS_MASK_AGENT_UPGRADING);

    public static PortalAdvMonitor newInstance(String btAddress, Listener listener)
    {
        return new BleAdvMonitor(btAddress, listener);
    }

    public interface Listener {
        void onChanged(int serviceStatus);
    }

    public abstract void setFilter(int filterMask);

    public abstract void start();

    public abstract void cancel();
}
