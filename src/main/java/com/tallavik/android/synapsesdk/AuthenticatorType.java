package com.tallavik.android.synapsesdk;

/**
 * COMMS keeps accounts through CommsAuthenticator; NONE uses no authenticator.
 */
public enum AuthenticatorType {
    COMMS,
    NONE
}
