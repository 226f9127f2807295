/*
 * JSON-RPC request whose message type is fixed to local client message, with the method name
 * supplied at construction.
 */
package com.velvatec.libportal.smds.message;

import com.google.gson.annotations.SerializedName;

/**
 * SMDS local request message.
 */
public class LocalMsgReq extends JsonRpcMessage {

    @SerializedName("method")
    public String Method;

    public LocalMsgReq(String method) {
        super(TYPE_LOCAL_CLIENT_MESSAGE);
        this.Method = method;
    }
}
