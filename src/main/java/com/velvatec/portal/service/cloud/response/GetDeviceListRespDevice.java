/*
 * One entry of the device list, with each field filled by Gson from the JSON key named in its
 * annotation.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

public class GetDeviceListRespDevice {
    @SerializedName("client_name")
    public String Name;
    @SerializedName("ip_addr")
    public String Ip;
    /**
     * This is a primitive, so it reads false when "iswifi" is absent.
     */
    @SerializedName("iswifi")
    public boolean IsWifi;
    @SerializedName("mac")
    public String Mac;
}
