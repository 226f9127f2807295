/*
 * Each key under values maps to one WiFi entry, read into
 * AgentWLanConfigGetRespStatusPropsInfoData.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AgentWLanConfigGetRespStatusProps {

    @SerializedName("values")
    public Map<String, AgentWLanConfigGetRespStatusPropsInfoData> Infos;
}
