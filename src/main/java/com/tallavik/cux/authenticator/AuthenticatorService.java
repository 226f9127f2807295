package com.tallavik.cux.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the library's Authenticator for AccountManager, so that the account type is known on
 * the device.
 */
public class AuthenticatorService extends Service {
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
