/*
 * Values for a UCI WiFi section fixed to mesh mode on network lan with mesh_root_mode 0; callers
 * choose device, SSID, key, encryption and static_ifname.
 */
package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is data object to hold the configuration of WiFi thru UCI.
 */

public class WifiInterfaceConfig {

    @SerializedName("device")
    public String device;

    @SerializedName("network")
    private String network = "lan";

    @SerializedName("mode")
    private String mode = "mesh";

    @SerializedName("mesh_root_mode")
    private int meshRootMode = 0;

    @SerializedName("ssid")
    public String ssid;

    @SerializedName("key")
    public String key;

    @SerializedName("encryption")
    public String encryption;

    /**
     * Starts at 1, so the section is written disabled unless a caller sets it to 0.
     */
    @SerializedName("disabled")
    public int disabled = 1;

    @SerializedName("static_ifname")
    public String staticIfname;
}
