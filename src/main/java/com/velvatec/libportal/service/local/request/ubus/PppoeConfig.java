package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is data object to hold the PPPoE configurations.
 */

public class PppoeConfig {

    /**
     * Fixed to pppoe; only username, password and service come from callers.
     */
    @SerializedName("proto")
    private String proto = "pppoe";


    @SerializedName("username")
    public String username;

    @SerializedName("password")
    public String password;

    @SerializedName("service")
    public String service;
}
