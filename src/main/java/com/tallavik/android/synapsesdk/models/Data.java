package com.tallavik.android.synapsesdk.models;

/**
 * Marker interface for SDK Callback result Data
 */

public interface Data {
}
