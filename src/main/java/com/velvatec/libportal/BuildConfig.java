package com.velvatec.libportal;

/**
 * Build settings of the BLE library (what its Gradle build generated).
 */
public final class BuildConfig {
    /**
     * Whether the router link logs in (PAP) and encrypts its messages.
     */
    public static final boolean ENABLE_BLE_SECURITY = false;
}
