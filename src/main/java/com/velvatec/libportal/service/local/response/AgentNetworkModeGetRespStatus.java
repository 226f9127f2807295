/*
 * Status code plus the response object; a reply without a status key leaves Status at 0.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class AgentNetworkModeGetRespStatus {

    @SerializedName("response")
    public AgentNetworkModeGetRespStatusProps Props;

    @SerializedName("status")
    public int Status;
}
