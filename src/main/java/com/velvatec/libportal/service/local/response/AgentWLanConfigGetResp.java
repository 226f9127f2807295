/*
 * Gson target for the agent WLAN-config reply; rpc_resp wraps a status and a map of WiFi entries.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class AgentWLanConfigGetResp extends LocalMsgResultBase {

    @SerializedName("rpc_resp")
    public AgentWLanConfigGetRespStatus RpcResp;
}
