/*
 * Supplies shared pieces for OAuth HTTP calls: an OkHttp request builder that carries the COP user
 * agent when one is set, and a device name cached in a static field.
 */
package com.tallavik.android.synapsesdk.cop;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.text.TextUtils;

import okhttp3.Request;

public class OAuthRequest
{
    private static String sdeviceName;

    public static String URL = "https://oauth2.service.example";

    public static Request.Builder createRequestBuilder(){

        Request.Builder builder;
        if (CopRequest.USER_AGENT != null){
            builder = new Request.Builder().addHeader("User-Agent", CopRequest.USER_AGENT);
        }else {
            builder = new Request.Builder();
        }

        return builder;
    }

    public static String getDeviceName()
    {
        if (!TextUtils.isEmpty(sdeviceName))
            return sdeviceName;
        try {
            // getDefaultAdapter returns null on devices without Bluetooth; the resulting exception
            // is caught, as is any Error, and control falls to the fallback.
            sdeviceName = BluetoothAdapter.getDefaultAdapter().getName();
        }catch(Exception e){
            e.printStackTrace();
        }catch(Error e){
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(sdeviceName))
        {
            // Manufacturer, a space and model are never empty together, so after the first call
            // the cached value returns at the top.
            sdeviceName = Build.MANUFACTURER + " " + Build.MODEL;
        }

        return sdeviceName;
    }
}
