package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is object used for the static ifname option of UCI config entries.
 */

public class StaticIfnameRequest {

    /**
     * Uses the same static_ifname key as the WiFi config classes.
     */
    @SerializedName("static_ifname")
    public String staticIfname;
}
