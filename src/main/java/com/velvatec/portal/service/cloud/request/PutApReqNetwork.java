/*
 * One network entry inside PutApReq: a UUID id, SSID, password, security and band, each under a
 * lowercase key.
 */
package com.velvatec.portal.service.cloud.request;

import java.util.UUID;

public class PutApReqNetwork {

    /**
     * Gson writes the UUID in its string form.
     */
    @com.google.gson.annotations.SerializedName("id")
    public UUID Id;

    @com.google.gson.annotations.SerializedName("ssid")
    public String Ssid;

    @com.google.gson.annotations.SerializedName("password")
    public String Password;

    @com.google.gson.annotations.SerializedName("security")
    public String Security;

    @com.google.gson.annotations.SerializedName("band")
    public String Band;

}
