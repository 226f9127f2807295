/*
 * Gson body that names an agent by ID and the RPC method to call on it, and carries method
 * parameters of the caller's chosen type.
 */
package com.velvatec.libportal.service.local.request;

import com.google.gson.annotations.SerializedName;

public class AgentRpcRequest<TRpcParams> {

	@SerializedName("agent_id")
	public String agentId;

	@SerializedName("rpc_method")
	public String rpcMethod;

	@SerializedName("rpc_param")
	public TRpcParams rpcParam;
}
