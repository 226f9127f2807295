/*
 * Unlike the WLAN reply, values here is a single object rather than a map.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class AgentWanConfigGetRespStatusProps {

    @SerializedName("values")
    public AgentWanConfigGetRespStatusPropsInfo Info;
}
