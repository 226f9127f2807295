/*
 * Sets up process-wide services when the application starts and exposes the application and its
 * Room database statically. onCreate installs crypto providers first, then initializes the account
 * and social SDKs, then the manager singletons in a fixed order. After that it wires the location
 * callbacks into Config, builds the database, and finally publishes itself through App.get().
 */
package com.velvatec.portal;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.security.ProviderInstaller;
import com.velvatec.libcore.lbs.MyLocManager;
import com.velvatec.libcore.log.LogManager;
import com.velvatec.libportal.smds.SmdsEngine;
import com.velvatec.portal.lionic.database.LCRoomDatabase;
import com.velvatec.portal.util.ConnManager;
import com.velvatec.portal.util.ScanBackground;
import com.razer.wifi.R;
import com.tallavik.cux.CommonCore;
import com.tallavik.cux.base.IntentFactory;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import pl.tajchert.nammu.Nammu;

import timber.log.Timber;

public class App extends Application {

    @Override
    public void onCreate() {
        // Inserting BouncyCastle at position 1 gives it top priority, so JCA lookups that name no
        // provider resolve to it first; this happens before super.onCreate and before every
        // library init below.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);

        // On pre-Lollipop devices the Play Services security provider is updated asynchronously;
        // both callbacks are empty, so the result is ignored and startup does not wait for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ProviderInstaller.ProviderInstallListener listener = new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                }
            };
            try {
                // Any exception thrown while starting the install is only printed, so startup
                // carries on.
                ProviderInstaller.installIfNeededAsync(this, listener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onCreate();
        IntentFactory.setAppInfo(getApplicationContext(), R.string.application_name_sila,
                R.drawable.razer_sila_no_text,
                false,
                getString(R.string.flavored_fb_id),
                getString(R.string.flavored_google_id),
                getString(R.string.flavored_twitch_id),
                null,
                1500L,
                false,
                true,
                1,
                R.drawable.razer_sila_no_text
        );
        CommonCore.init(this, PortalProfileActivity.class, PortalAccountActivity.class, true);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Log manager
        LogManager.init(this);

        // Nammu to handle permission
        Nammu.init(this);
        // SMDS engine
        SmdsEngine.getInstance().init(this);
        // Connectivity manager
        ConnManager.getInstance().init(this);
        // Config manager
        Config.getInstance().init(this);
        // Scan background
        ScanBackground.getInstance().init(this);
        // Location manager
        MyLocManager.getInstance().init(this);

        // Registered after Config.init, because each reported fix is persisted through
        // Config.setLastKnownLoc.
        MyLocManager.getInstance().setOnMyLocChangedListener(new MyLocManager.OnMyLocChangedListener() {
            @Override
            public void onMyLocationChanged(Location loc) {
                Timber.d("Last known location. Location: (%f, %f),  Accuracy: %f, Time: %d", loc.getLatitude()
                        , loc.getLongitude(), loc.getAccuracy(), loc.getTime());
                // Save it
                Config.getInstance().setLastKnownLoc(loc);
            }
        });

        MyLocManager.getInstance().setOnUpdateMyLocationTimeoutListener(new MyLocManager.OnUpdateMyLocationTimeoutListener() {
            @Override
            public void onUpdateMyLocationTimeout() {
                // Retry the location update
                Timber.w("Update location timeout. Retry it.");
                // Each timeout requests another single update, so this code keeps retrying with no
                // cap until a fix arrives.
                MyLocManager.getInstance().updateMyLocationOnce();
            }
        });

        // DB
        lcRoomDatabase = Room.databaseBuilder(getApplicationContext(),
                LCRoomDatabase.class, "LCRoomDatabase")
                .fallbackToDestructiveMigration()
                .build();

        // Assigned last, so App.get() returns null to anything that calls it during the
        // initializations above.
        app=this;
    }

    /**
     * Built with fallbackToDestructiveMigration, so a schema version change without a matching
     * migration drops and recreates the tables and loses stored rows.
     */
    private LCRoomDatabase lcRoomDatabase;

    public static App app;

    public static App get() {
        return app;
    }

    public LCRoomDatabase getDB() {
        return lcRoomDatabase;
    }

}
