package com.tallavik.android.synapsesdk;

/**
 * The name is sent as the Gender value of a user update.
 */
public enum Gender {
    male,
    female,
    human,
    Undefined
}
