/*
 * Status code together with the response object holding the WLAN entries map.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class AgentWLanConfigGetRespStatus {

    @SerializedName("response")
    public AgentWLanConfigGetRespStatusProps Props;

    @SerializedName("status")
    public int Status;
}
