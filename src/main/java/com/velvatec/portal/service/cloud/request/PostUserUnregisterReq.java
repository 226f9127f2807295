/*
 * Gson body with device and manager IDs; force stays false unless the caller sets it.
 */
package com.velvatec.portal.service.cloud.request;

public class PostUserUnregisterReq {

    @com.google.gson.annotations.SerializedName("deviceid")
    public String DeviceId;

    @com.google.gson.annotations.SerializedName("managerid")
    public String ManagerId;

    @com.google.gson.annotations.SerializedName("force")
    public boolean Force = false;
}
