/*
 * Generic form of the rpc_resp wrappers above, with the payload type given by T.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class TRPCResp<T> extends LocalMsgResultBase {

    @SerializedName("rpc_resp")
    public T RpcResp;
}
