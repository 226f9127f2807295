package com.velvatec.libportal.smds.message;

import com.google.gson.annotations.SerializedName;

/**
 * SMDS binary payload object.
 */
public class BinaryPayload {

    /**
     * Holds the bytes carried under the "m" member, and stays null when that member is absent.
     */
    @SerializedName("m")
    public byte[] Data;
}
