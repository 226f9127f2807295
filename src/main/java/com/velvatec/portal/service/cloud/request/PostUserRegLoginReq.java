/*
 * Gson body with a device UUID and a password; type defaults to dv unless changed before
 * serializing.
 */
package com.velvatec.portal.service.cloud.request;

import java.util.UUID;

public class PostUserRegLoginReq {

    @com.google.gson.annotations.SerializedName("deviceid")
    public UUID DeviceId;

    @com.google.gson.annotations.SerializedName("password")
    public String Password;

    @com.google.gson.annotations.SerializedName("type")
    public String Type = "dv";
}
