/*
 * Gson body with a device ID and a manager ID, serialized as deviceid and managerid.
 */
package com.velvatec.portal.service.cloud.request;

import com.google.gson.annotations.SerializedName;

public class DeleteNetworkReq {
    @SerializedName("deviceid")
    public String deviceId;
    @SerializedName("managerid")
    public String managerId;
}
