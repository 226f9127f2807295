/*
 * JSON-RPC response typed as a local service message; its result must extend LocalMsgResultBase,
 * so it always has a status.
 */
package com.velvatec.libportal.smds.message;

import com.google.gson.annotations.SerializedName;

/**
 * SMDS local response message.
 */
public class LocalMsgResp<TResult extends LocalMsgResultBase> extends JsonRpcMessage {

    @SerializedName("result")
    public TResult Result;

    public LocalMsgResp() {
        super(TYPE_LOCAL_SERVICE_MESSAGE);
    }
}
