package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is data object to hold the static IP configuration thru UCI.
 */

public class StaticIpConfig {
    /**
     * Fixed to static; gateway and dns are omitted under default Gson when null.
     */
    @SerializedName("proto")
    private String proto = "static";

    @SerializedName("ipaddr")
    public String ipaddr;

    @SerializedName("netmask")
    public String netmask;

    @SerializedName("gateway")
    public String gateway;

    @SerializedName("dns")
    public String dns;
}
