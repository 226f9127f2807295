/*
 * Keeps WLAN settings that were just applied to one portal, found by its bda. Each NetInfo passed
 * to checkAndReplace has the matching access points overwritten with these settings, until the
 * received data already agrees or 75 seconds pass. After that the object reports consistent and
 * does nothing more.
 */
package com.velvatec.portal.data;

import java.util.List;

import timber.log.Timber;

public class DummyWLanData implements IDummyData {

    public static class Data {
        String mSsid;
        Boolean mIsSecure;
        String mPassword;

        WifiBand mBand;
        public Data(String ssid, boolean isSecure, String password, WifiBand band) {
            mSsid = ssid;
            mIsSecure = isSecure;
            mPassword = password;
            mBand = band;
        }
    }

    private Data mData;
    private boolean mIsConsistent = false;
    private long mExpireTime;
    private String mBda;

    public DummyWLanData(String bda, Data data) {
        mBda = bda.toLowerCase();
        mData = data;
        // 75000 ms from construction; setExpireTime replaces it with another absolute time in
        // epoch milliseconds.
        mExpireTime = System.currentTimeMillis() + 75000; // 75 sec
    }

    public void setExpireTime(long lExpireTime)
    {
        mExpireTime = lExpireTime;
    }

    @Override
    public void checkAndReplace(NetInfo netInfo) {
        if (mIsConsistent)
            return;

        if (System.currentTimeMillis() > mExpireTime) {
            Timber.i("[DummyWLanData] expired.");
            mIsConsistent = true;
            return;
        }

        if (mData == null) {
            mIsConsistent = true;
            return;
        }

        Network targetNetwork = netInfo.getNetworkByBda(mBda);
        // A missing network, portal or access point leaves mIsConsistent false, so later calls
        // keep trying until expiry.
        if (targetNetwork == null)
            return;

        Portal targetPortal = targetNetwork.getPortalByBda(mBda);
        if (targetPortal == null)
            return;

        List<AccessPoint> targetAps = targetPortal.getAccessPointsByBandAndType(mData.mBand, AccessPoint.TYPE_WLAN);
        if (targetAps == null || targetAps.size() == 0) {
            Timber.i("[DummyWLanData] targetAps is null.");
            return;
        }

        // The flag is set only when every WLAN access point of the band already matches. Any
        // mismatch is patched and keeps the flag false, so the next NetInfo must arrive already
        // matching. For example, with two such access points where one holds the old SSID, this
        // call rewrites it and stays false.
        mIsConsistent = true;
        for (AccessPoint targetAp : targetAps)
        {
            if (isConsistent(mData, targetAp) == false) {
                Timber.i("[DummyWLanData] data is not consistent, replace");
                mIsConsistent = false;
                targetAp.mSsid = mData.mSsid;
                targetAp.mIsSecure = mData.mIsSecure;
                targetAp.mPassword = mData.mPassword;
            }
        }

        Timber.i("[DummyWLanData] mIsConsistent : " + mIsConsistent);
    }

    public boolean isConsistent(Data dummy, AccessPoint ap)
    {
        // Band is not compared because the access points were already selected by band.
        if (dummy.mSsid.equals(ap.getSsid()) == false)
            return false;

        if (dummy.mIsSecure != ap.isSecure())
            return false;

        if (dummy.mPassword.equals(ap.getPassword()) == false)
            return false;

        return true;
    }

    @Override
    public boolean isConsistent() {
        return mIsConsistent;
    }
}
