package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is object used for requesting config entries from UCI.
 */

public class UciConfigRequest {
    /**
     * Names the UCI config to read; this is the only key sent.
     */
    @SerializedName("config")
    public String config;
}
