/*
 * Carries the network mode, read from the JSON key value.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class AgentNetworkModeGetRespStatusProps {

    @SerializedName("value")
    public String NetworkMode;
}
