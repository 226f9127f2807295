/*
 * Gson body naming an agent and an RPC method, with a generic payload written under rpc_param.
 */
package com.velvatec.portal.service.local.object;

import com.google.gson.annotations.SerializedName;

public class ManagerAgentRpccallParams<TRpcParams> {
  @SerializedName("agent_id")
  public String AgentId;

  @SerializedName("rpc_method")
  public String RpcMethod;

  @SerializedName("rpc_param")
  public TRpcParams RpcParams;
}
