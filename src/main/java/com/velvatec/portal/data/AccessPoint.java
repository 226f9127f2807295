/*
 * Holds one access point of a portal. The default constructor gives an empty record, and the
 * second constructor copies a cloud NetInfoRespAp. Security is kept as a boolean derived from the
 * mode string, and the band is parsed into a WifiBand. Fields are package-private, so other data
 * classes such as DummyWLanData can overwrite the SSID, security flag and password in place.
 * equals and hashCode compare the network settings but ignore type, MAC and alias.
 */
package com.velvatec.portal.data;

import com.velvatec.libcore.Utils;
import com.velvatec.portal.service.cloud.response.NetInfoRespAp;

import java.util.UUID;

public class AccessPoint {
    /**
     * Codes stored in mType; DummyWLanData, for one, asks a portal for its access points of
     * TYPE_WLAN.
     */
    static public int TYPE_WLAN = 1;
    static public int TYPE_MESH = 2;
    static public int TYPE_GUEST = 3;
    static public int TYPE_STATICGUEST = 4;

    int mType = TYPE_WLAN;
    UUID mApId;
    String mSsid;
    boolean mIsSecure;
    String mPassword;
    WifiBand mBand;
    int mChannel;
    String mManager;
    String mDFSCompatMode;
    boolean mBeam;
    String mApMac;
    String mAlias;
    /**
     * Sets all six String fields to empty strings and the band to WIFI_BAND_UNDEFINED, while
     * mChannel stays 0, mBeam stays false and mType stays TYPE_WLAN.
     */
    AccessPoint() {
        mApId = Utils.emptyUuid();
        mSsid = "";
        mPassword = "";
        mBand = WifiBand.WIFI_BAND_UNDEFINED;
        mManager = "";
        mDFSCompatMode = "";
        mApMac = "";
        mAlias = "";
    }
    /**
     * UUID.fromString throws IllegalArgumentException if ap.Id is not a UUID string. The security
     * string goes through setSecurityMode instead of being copied, and mType is replaced by the
     * response type.
     */
    AccessPoint(NetInfoRespAp ap) {
        mApId = UUID.fromString(ap.Id);
        mSsid = ap.Ssid;
        setSecurityMode(ap.Security);
        mPassword = ap.Password;
        mBand = WifiBand.create(ap.Band);
        mChannel = ap.Channel;
        mManager = ap.ManagerId;
        mDFSCompatMode = ap.dfsCompatMode;
        mType = ap.Type;
        mBeam = ap.beam;
        mApMac = ap.ApMac;
        mAlias = ap.Alias;
    }
    public int getType() {
        return mType;
    }
    public UUID getApId() {
        return mApId;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSecurityMode(String securityMode) {
        // Only OPEN and NONE, in any letter case, count as unsecured; any other mode, such as
        // WPA2, sets mIsSecure to true.
        mIsSecure = !securityMode.equalsIgnoreCase("OPEN") && !securityMode.equalsIgnoreCase("NONE");
    }

    public boolean isSecure() {
        return mIsSecure;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setBand(String band) { mBand = WifiBand.create(band); }

    public WifiBand getBand() {
        return mBand;
    }


    public int getChannel() {
        return mChannel;
    }

    public String getManager() {
        return mManager;
    }
    public String getApMac() {
        return mApMac;
    }
    public String getAlias() {
        // Falls back to an empty string because the response constructor may copy a null alias.
        return mAlias == null ? "" : mAlias;
    }

    public String getDFSCompatMode() {
        return mDFSCompatMode;
    }

    public boolean isBeam() {
        return mBeam;
    }

    public void setBeam(boolean beam) {
        mBeam = beam;
    }
    @Override
    public boolean equals(Object o) {
        boolean isEqual = true;
        if (!(o instanceof AccessPoint)) {
            isEqual = false;
        } else if (o != this) {
            AccessPoint ap = (AccessPoint) o;
            // Type, MAC and alias are left out, so two records that differ only in alias compare
            // equal.
            if (!ap.mApId.equals(mApId) ||
                !ap.mSsid.equals(mSsid) ||
                ap.mIsSecure != mIsSecure ||
                !ap.mPassword.equals(mPassword) ||
                !ap.mBand.equals(mBand) ||
                ap.mChannel != mChannel ||
                !ap.mDFSCompatMode.equals(mDFSCompatMode) ||
                !ap.mManager.equals(mManager) ||
                ap.mBeam != mBeam) {
                isEqual = false;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with multiplier 11, starting from 53 and skipping null
        // references; for example, the mIsSecure step gives 11 * result + 1 when secure and 11 *
        // result when not.
        int result = 53;
        if (mApId != null) {
            result = 11 * result + mApId.hashCode();
        }
        if (mSsid != null) {
            result = 11 * result + mSsid.hashCode();
        }
        result = 11 * result + (mIsSecure ? 1 : 0);
        if (mPassword != null) {
            result = 11 * result + mPassword.hashCode();
        }
        if (mBand != null) {
            result = 11 * result + mBand.hashCode();
        }
        result = 11 * result + mChannel;

        if (mManager != null) {
            result = 11 * result + mManager.hashCode();
        }
        if (mDFSCompatMode != null) {
            result = 11 * result + mDFSCompatMode.hashCode();
        }
        return 11 * result + (mBeam ? 1 : 0);
    }

    @Override
    public String toString() {
        return "AccessPoint{" +
                "mApId=" + mApId +
                ", mSsid='" + mSsid + '\'' +
                ", mIsSecure=" + mIsSecure +
                ", mPassword='" + mPassword + '\'' +
                ", mBand=" + mBand +
                ", mChannel=" + mChannel +
                ", mManager='" + mManager + '\'' +
                ", mDFSCompatMode='" + mDFSCompatMode + '\'' +
                ", mType=" + mType +
                ", mBeam=" + mBeam +
                '}';
    }
}
