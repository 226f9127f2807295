package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is data object to hold the Dhcp proto configurations thru UCI.
 */

public class DhcpProtoConfig {

    /**
     * This is the only field and it is fixed, so every instance serializes as {"proto":"dhcp"}.
     */
    @SerializedName("proto")
    private String proto = "dhcp";
}
