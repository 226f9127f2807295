/*
 * One attached-client entry holding the "iswifi" flag and the client name.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

public class NetInfoRespApAttached {
    @SerializedName("iswifi")
    public boolean IsWiFi;

    @SerializedName("client_name")
    public String ClientName;
}
