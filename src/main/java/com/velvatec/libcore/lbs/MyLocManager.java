/*
 * Keeps one shared instance that, after init, asks the GPS and network providers for a single fix
 * and arms a 30-second timeout on the main thread. Whichever comes first, a fix or the timeout,
 * cancels the pending work through cancelUpdateMyLocation and then calls its own listener.
 */
package com.velvatec.libcore.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import timber.log.Timber;

/**
 * The app's single source of the device location: one-shot updates with a timeout, reported to listeners.
 */
public class MyLocManager {

    public interface OnMyLocChangedListener {
        void onMyLocationChanged(Location loc);
    }

    public interface OnUpdateMyLocationTimeoutListener {
        void onUpdateMyLocationTimeout();
    }

    private static final long UPDATE_TIMEOUT_MS = 30000L;
    /**
     * Created eagerly; init must run before the other methods, which do nothing or return false
     * while locationManager is null.
     */
    private static final MyLocManager instance = new MyLocManager();

    private LocationManager locationManager;
    /**
     * The timeout is posted to the main looper, the same looper the fixes are delivered on, so
     * both callbacks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnMyLocChangedListener onMyLocChangedListener;
    private OnUpdateMyLocationTimeoutListener onUpdateMyLocationTimeoutListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Removing the listener drops the other provider's pending request, so only the first
            // fix is reported.
            cancelUpdateMyLocation();
            if (onMyLocChangedListener != null) {
                onMyLocChangedListener.onMyLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            cancelUpdateMyLocation();
            if (onUpdateMyLocationTimeoutListener != null) {
                onUpdateMyLocationTimeoutListener.onUpdateMyLocationTimeout();
            }
        }
    };

    public static MyLocManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context keeps the system service lookup from tying this singleton to an
        // activity.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Whether location services are on: GPS alone when gpsOnly is set, else GPS or the network provider.
     */
    public boolean isLocationSourceEnabled(boolean gpsOnly) {
        if (locationManager == null) {
            return false;
        }
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Example: gpsOnly true with GPS off and network on gives false; with gpsOnly false the
        // same state gives true.
        return gps || (!gpsOnly && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Asks every enabled provider for one fix; the first one is reported, or the timeout listener is called.
     */
    public void updateMyLocationOnce() {
        if (locationManager == null) {
            return;
        }
        // Clears any earlier request and timeout, so repeated calls don't stack timers.
        cancelUpdateMyLocation();
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
                }
            }
            // Posted even when no provider is enabled, so the timeout listener still fires after
            // 30 seconds.
            handler.postDelayed(timeout, UPDATE_TIMEOUT_MS);
        } catch (SecurityException e) {
            // Without location permission the attempt ends here with a warning; the timeout is
            // scheduled only if every request went through.
            Timber.w("No location permission: %s", e.getMessage());
        }
    }

    public void cancelUpdateMyLocation() {
        handler.removeCallbacks(timeout);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public void setOnMyLocChangedListener(OnMyLocChangedListener listener) {
        // A single slot: a new listener replaces the old one, and null stops reports.
        onMyLocChangedListener = listener;
    }

    public void setOnUpdateMyLocationTimeoutListener(OnUpdateMyLocationTimeoutListener listener) {
        onUpdateMyLocationTimeoutListener = listener;
    }
}
