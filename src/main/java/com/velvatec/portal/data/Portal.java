package com.velvatec.portal.data;

import com.google.android.gms.maps.model.LatLng;
import com.velvatec.portal.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One router of a network as the cloud describes it (GET /net/info), filled by Network and kept as JSON inside
 * NetInfo by Config. Not the BLE device, which is com.velvatec.libportal.Portal.
 */
public class Portal {
    /**
     * The router's network mode; the cloud's apmode text is the name in lower case without underscores
     * ("router", "bridge", "meshportal", "meshportalbridge").
     */
    public enum PortalMode {
        ROUTER, BRIDGE, MESH_PORTAL, MESH_PORTAL_BRIDGE;

        String asString() {
            return name().replace("_", "").toLowerCase();
        }
    }

    /**
     * Keyed by ordinal in ProductCheckUtil: keep this order.
     */
    public enum ProductType {
        PORTAL, PORTAL2, Portal2Razer, RazerSila
    }

    String mRedmac;
    String mBluetoothAddress;
    boolean mIsMaster;
    String mProductName;
    LatLng mLocation;
    String mStatus;
    String mWanIp;
    int mDeviceCount;
    List<AccessPoint> mAccessPoints = new ArrayList<>();
    boolean mWebGUIStatus;
    String version;
    String mLocationString;
    String mApMode;
    String mParentRedmac;

    public String getRedmac() {
        return mRedmac;
    }

    /**
     * The Bluetooth address, "" when the cloud gave none.
     */
    public String getBda() {
        return mBluetoothAddress == null ? "" : mBluetoothAddress;
    }

    public String getParentRedmac() {
        return mParentRedmac;
    }

    public String getProductName() {
        return mProductName;
    }

    public ProductType getProductType() {
        return Config.PREDEFINE_PRODUCT_NAME.equalsIgnoreCase(mProductName) ? ProductType.RazerSila : ProductType.PORTAL2;
    }

    public String getVersion() {
        return version;
    }

    public String getWanIp() {
        return mWanIp;
    }

    public boolean getWebGUIStatus() {
        return mWebGUIStatus;
    }

    public void setWebGUIStatus(boolean status) {
        mWebGUIStatus = status;
    }

    public boolean isOnline() {
        return "ONLINE".equalsIgnoreCase(mStatus);
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * Null when the cloud gave no known mode (mesh nodes carry none).
     */
    public PortalMode getApMode() {
        for (PortalMode mode : PortalMode.values()) {
            if (mode.asString().equalsIgnoreCase(mApMode)) {
                return mode;
            }
        }
        return null;
    }

    public void setApMode(PortalMode mode) {
        mApMode = mode == null ? null : mode.asString();
    }

    /**
     * The short id shown to users: the last four hex digits of the Bluetooth address (of the redmac when there is
     * none).
     */
    public String getIdForDisplay() {
        String id = (getBda().isEmpty() ? String.valueOf(mRedmac) : getBda()).replace(":", "").toUpperCase();
        return id.length() > 4 ? id.substring(id.length() - 4) : id;
    }

    public List<AccessPoint> getAccessPoints() {
        return mAccessPoints;
    }

    public AccessPoint getAccessPoint(WifiBand band, int type) {
        List<AccessPoint> aps = getAccessPointsByBandAndType(band, type);
        return aps.isEmpty() ? null : aps.get(0);
    }

    public List<AccessPoint> getAccessPointsByBandAndType(WifiBand band, int type) {
        List<AccessPoint> aps = new ArrayList<>();
        for (AccessPoint ap : getAccessPointsByType(type)) {
            if (ap.getBand() == band) {
                aps.add(ap);
            }
        }
        return aps;
    }

    public List<AccessPoint> getAccessPointsByType(int type) {
        List<AccessPoint> aps = new ArrayList<>();
        for (AccessPoint ap : mAccessPoints) {
            if (ap.getType() == type) {
                aps.add(ap);
            }
        }
        return aps;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Portal)) {
            return false;
        }
        Portal p = (Portal) o;
        return mIsMaster == p.mIsMaster && mDeviceCount == p.mDeviceCount && mWebGUIStatus == p.mWebGUIStatus
                && Objects.equals(mRedmac, p.mRedmac) && Objects.equals(mBluetoothAddress, p.mBluetoothAddress)
                && Objects.equals(mProductName, p.mProductName) && Objects.equals(mLocation, p.mLocation)
                && Objects.equals(mStatus, p.mStatus) && Objects.equals(mWanIp, p.mWanIp)
                && Objects.equals(mAccessPoints, p.mAccessPoints) && Objects.equals(version, p.version)
                && Objects.equals(mLocationString, p.mLocationString) && Objects.equals(mApMode, p.mApMode)
                && Objects.equals(mParentRedmac, p.mParentRedmac);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mRedmac, mBluetoothAddress, mIsMaster, mProductName, mStatus, mWanIp, mDeviceCount,
                mAccessPoints, mWebGUIStatus, version, mApMode, mParentRedmac);
    }
}
