package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is data object to hold the configuration of LAN address thru UCI.
 */

public class LanAddressConfig {
    @SerializedName("ipaddr")
    public String ipaddr;

    @SerializedName("netmask")
    public String netmask;

    /**
     * The router_ keys are sent alongside ipaddr and netmask; any left null is omitted under
     * default Gson.
     */
    @SerializedName("router_ipaddr")
    public String routerIpaddr;

    @SerializedName("router_netmask")
    public String routerNetmask;
}
