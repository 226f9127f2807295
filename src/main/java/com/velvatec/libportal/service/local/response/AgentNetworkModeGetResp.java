/*
 * Gson target for the agent network-mode reply, whose rpc_resp object holds the status and value.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class AgentNetworkModeGetResp extends LocalMsgResultBase {

    @SerializedName("rpc_resp")
    public AgentNetworkModeGetRespStatus RpcResp;
}
