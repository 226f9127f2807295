/*
 * One entry of the system-config map: the time-zone name and the time-zone string.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class AgentSystemConfigGetRespStatusPropsInfoData {

    @SerializedName("tz_name")
    public String TZ_Name;

    @SerializedName("timezone")
    public String TimeZone;
}
