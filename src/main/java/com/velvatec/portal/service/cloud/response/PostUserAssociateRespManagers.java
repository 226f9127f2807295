/*
 * Manager entry from the associate response, using the same JSON keys as the matching
 * NetInfoRespManager fields. DeviceCount reads 0 when absent.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

public class PostUserAssociateRespManagers {
    @SerializedName("id")
    public String RedMac;

    @SerializedName("btid")
    public String BtMac;

    @SerializedName("apname")
    public String ApName;

    @SerializedName("devicecount")
    public int DeviceCount;
}
