/*
 * Access point entry from the associate response: SSID, security, band and password, each mapped
 * from the JSON key in its annotation.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

public class PostUserAssociateRespAp {
    @SerializedName("ssid")
    public String Ssid;

    @SerializedName("security")
    public String Security;

    @SerializedName("band")
    public String Band;

    @SerializedName("password")
    public String Password;
}
