/*
 * Gson target for the agent WAN-config reply; rpc_resp wraps the status and the WAN values.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class AgentWanConfigGetResp extends LocalMsgResultBase {

    @SerializedName("rpc_resp")
    public AgentWanConfigGetRespStatus RpcResp;
}
