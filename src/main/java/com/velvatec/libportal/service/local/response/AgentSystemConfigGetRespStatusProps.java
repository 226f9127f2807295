/*
 * Keys under values each map to time-zone data; a missing values key leaves Infos null.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AgentSystemConfigGetRespStatusProps {

    @SerializedName("values")
    public Map<String, AgentSystemConfigGetRespStatusPropsInfoData> Infos;
}
