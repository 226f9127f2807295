package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is object used for adding config entries to UCI.
 */

public class UciAddSectionRequest<TUciSetValues> {
    @SerializedName("config")
    public String config;

    @SerializedName("type")
    public String type;

    /**
     * Written as a nested object; for example, a DhcpProtoConfig gives {"proto":"dhcp"}.
     */
    @SerializedName("values")
    public TUciSetValues values;
}
