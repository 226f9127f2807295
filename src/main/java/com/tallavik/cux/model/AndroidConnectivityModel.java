/*
 * Wraps the network check from Utils around a stored context.
 */
package com.tallavik.cux.model;

import android.content.Context;

import com.tallavik.cux.utils.Utils;

/**
 * Tells the presenters whether a network is up.
 */
public class AndroidConnectivityModel {
    private final Context mContext;

    public AndroidConnectivityModel(Context context) {
        // The application context is kept, so holding this model never pins an activity.
        mContext = context.getApplicationContext();
    }

    public boolean isNetworkConnected() {
        return Utils.hasNetwork(mContext);
    }
}
