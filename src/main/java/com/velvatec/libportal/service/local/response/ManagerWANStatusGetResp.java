/*
 * Gson target for the manager WAN status reply; rpc_resp holds a status code and the interface
 * state.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class ManagerWANStatusGetResp extends LocalMsgResultBase {

    @SerializedName("rpc_resp")
    public ManagerWANStatusGetRespStatus RpcResp;
}
