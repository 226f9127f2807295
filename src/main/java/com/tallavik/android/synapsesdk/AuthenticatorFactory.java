package com.tallavik.android.synapsesdk;

import android.content.Context;

/**
 * NONE gives no authenticator; SynapseSDK checks HasAuthenticator() before each use.
 */
public class AuthenticatorFactory {

    public static IAuthenticator getInstance(Context context, int serviceCode, AuthenticatorType type) {
        return type == AuthenticatorType.COMMS ? new CommsAuthenticator(context, serviceCode) : null;
    }
}
