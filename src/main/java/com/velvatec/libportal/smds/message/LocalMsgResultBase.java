package com.velvatec.libportal.smds.message;

import com.google.gson.annotations.SerializedName;

/**
 * SMDS local response message base class for 'result' fields.
 */
public class LocalMsgResultBase {

    /**
     * Read from the "status" member of a local response's result object.
     */
    @SerializedName("status")
    public int Status;

}
