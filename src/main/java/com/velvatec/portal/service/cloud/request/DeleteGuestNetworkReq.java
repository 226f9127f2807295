/*
 * Gson body naming a guest network to delete by ssid and apid, together with the manager ID.
 */
package com.velvatec.portal.service.cloud.request;

import com.google.gson.annotations.SerializedName;

public class DeleteGuestNetworkReq {
    @SerializedName("ssid")
    public String ssid;
    @SerializedName("apid")
    public String apid;
    @SerializedName("managerid")
    public String managerId;

    /**
     * Argument order is apid before ssid, unlike the field order.
     */
    public static DeleteGuestNetworkReq create(String apid, String ssid, String managerId) {
        DeleteGuestNetworkReq obj = new DeleteGuestNetworkReq();
        obj.apid = apid;
        obj.ssid = ssid;
        obj.managerId = managerId;
        return obj;
    }
}
