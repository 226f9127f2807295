package com.velvatec.libportal.smds.message;

import com.google.gson.annotations.SerializedName;

/**
 * SMDS raw binary result.
 */
public class RawResult {

    /**
     * Stays null when the "r" member is absent from the parsed message.
     */
    @SerializedName("r")
    public byte[] Result;
}
