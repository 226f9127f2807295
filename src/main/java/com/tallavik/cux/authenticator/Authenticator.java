/*
 * Account authenticator for the app's account type. Adding an account returns an Intent that opens
 * AddRazerAccountActivity and carries the AccountAuthenticatorResponse. Every other
 * Bundle-returning operation answers at once with a boolean-result Bundle built by
 * getResultBundle, and only account removal answers true. getAuthTokenLabel returns null.
 */
package com.tallavik.cux.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tallavik.cux.activity.AddRazerAccountActivity;

public class Authenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(
            AccountAuthenticatorResponse response,
            String accountType,
            String authTokenType,
            String[] requiredFeatures,
            Bundle options)
            throws NetworkErrorException {
        // Launch AddRazerAccountActivity Screen
        final Intent intent = new Intent(mContext, AddRazerAccountActivity.class);
        // Passing the response lets the launched activity reply to the AccountManager caller once
        // it is done.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        // A Bundle holding KEY_INTENT tells AccountManager to start that intent rather than treat
        // the Bundle as a finished result.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(
            AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        return getResultBundle(false);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return getResultBundle(false);
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        // Answering true lets the system remove accounts of this type when asked.
        return getResultBundle(true);
    }

    @Override
    public Bundle getAuthToken(
            AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            Bundle options)
            throws NetworkErrorException {
        // Only KEY_BOOLEAN_RESULT false is returned, with no KEY_AUTHTOKEN, so no token is handed
        // out from here.
        return getResultBundle(false);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(
            AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        return getResultBundle(false);
    }

    @Override
    public Bundle updateCredentials(
            AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            Bundle options)
            throws NetworkErrorException {
        return getResultBundle(false);
    }

    /**
     * Wraps one boolean under KEY_BOOLEAN_RESULT, the key AccountManager reads for yes/no
     * operations; for example, true gives a Bundle with that key set to true.
     */
    private Bundle getResultBundle(boolean result) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, result);
        return bundle;
    }
}
