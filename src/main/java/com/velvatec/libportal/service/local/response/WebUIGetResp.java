/*
 * Gson target for the web UI reply; rpc_resp holds a status and an int value.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class WebUIGetResp extends LocalMsgResultBase {

    @SerializedName("rpc_resp")
    public WebUIGetRespStatus RpcResp;
}
