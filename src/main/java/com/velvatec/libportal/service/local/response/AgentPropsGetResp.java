/*
 * Gson target for the agent properties reply; rpc_resp holds a status and a properties object.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class AgentPropsGetResp extends LocalMsgResultBase {

    @SerializedName("rpc_resp")
    public AgentPropsGetRespStatus RpcResp;
}
