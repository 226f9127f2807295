package com.velvatec.portal;

import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.activity.account.AccountActivity;

import timber.log.Timber;

/**
 * The account screen opened from the profile screen's account row. The account library's base
 * shows the avatar, the e-mail and password launchers and refreshes the user data; this app adds
 * no rows of its own.
 */
public class PortalAccountActivity extends AccountActivity {

    @Override
    public boolean requiresProfilePubsub() {
        return false;
    }

    @Override
    public boolean requiresRazerIdWebCookieInjection() {
        return false;
    }

    @Override
    protected void onCreateItems() {
    }

    @Override
    protected void onEmailUpdated(String newEmail) {
        Timber.i("[PortalAccountActivity] onEmailUpdated.");
    }

    @Override
    protected void onUserDataLoaded(UserDataV7 data) {
        Timber.i("[PortalAccountActivity] onUserDataLoaded.");
    }
}
