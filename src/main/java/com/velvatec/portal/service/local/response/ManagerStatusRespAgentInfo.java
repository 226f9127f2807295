/*
 * One entry of the status agent_list: agent id, IP, and an endpoint id read as an int.
 */
package com.velvatec.portal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class ManagerStatusRespAgentInfo {
  @SerializedName("agent_id")
  public String AgentId;

  @SerializedName("agent_ip")
  public String AgentIp;

  @SerializedName("endpoint_id")
  public int AgentEpid;
}
