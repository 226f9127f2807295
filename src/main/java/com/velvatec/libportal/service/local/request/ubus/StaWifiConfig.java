/*
 * Values for a UCI section describing a station-mode WiFi interface on device wifi0 and network
 * lan; only ssid, encryption and key are public, and Gson still writes the private fixed fields
 * because it reads them by reflection.
 */
package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is data object to hold the configuration of STA WiFi thru UCI.
 */
public class StaWifiConfig {

    @SerializedName("device")
    private String device = "wifi0";

    @SerializedName("network")
    private String network = "lan";

    @SerializedName("mode")
    private String mode = "sta";

    @SerializedName("ssid")
    public String ssid;

    @SerializedName("encryption")
    public String encryption = "psk2";

    @SerializedName("extap")
    private String extap = "1";

    @SerializedName("key")
    public String key;

    @SerializedName("disabled")
    private String disabled = "0";

    @SerializedName("static_ifname")
    private String staticIfname = "sta";
}
