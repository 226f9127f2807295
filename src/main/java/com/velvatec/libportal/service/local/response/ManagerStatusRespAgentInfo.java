/*
 * One agent in the manager status list: endpoint id as an int, agent id and IP as strings.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class ManagerStatusRespAgentInfo {

    @SerializedName("endpoint_id")
    public int AgentEpid;

    @SerializedName("agent_id")
    public String AgentId;

    @SerializedName("agent_ip")
    public String AgentIp;
}
