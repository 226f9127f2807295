package com.tallavik.android.synapsesdk;

/**
 * The name is stored with the saved credentials and read back with valueOf.
 */
public enum LoginType {
    Email,
    Phone,
    OAUTH
}
