/*
 * One mesh node's link data as Gson maps it. Rssi is a primitive int, so a missing "rssi" key
 * reads as 0 rather than as absent.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

public class MeshQualityMA {
    @SerializedName("alias_name")
    public String Alias_Name;
    @SerializedName("bssid")
    public String Bssid;
    @SerializedName("fronthaul")
    public String Fronthaul;
    @SerializedName("redmac")
    public String Redmac;
    @SerializedName("rssi")
    public int Rssi;
}
