package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is data object to hold the configuration of AP WiFi thru UCI.
 */

public class ApWifiConfig {

    /**
     * Defaults to psk2; ssid and key have no default and stay null until set.
     */
    @SerializedName("encryption")
    public String encryption = "psk2";

    @SerializedName("ssid")
    public String ssid;

    @SerializedName("key")
    public String key;
}
