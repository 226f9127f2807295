package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is object used for requesting config option entries from UCI.
 */

public class UciGetOptionRequest {
    /**
     * Together config, section and option address a single UCI value.
     */
    @SerializedName("config")
    public String config;

    @SerializedName("section")
    public String section;

    @SerializedName("option")
    public String option;
}
