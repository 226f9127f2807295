/*
 * Local JSON-RPC request that adds a generic parameter object, serialized under "params", to the
 * method name.
 */
package com.velvatec.libportal.smds.message;

import com.google.gson.annotations.SerializedName;

/**
 * SMDS local request message with parameters.
 */
public class LocalMsgParamsReq<TParams> extends LocalMsgReq {

    @SerializedName("params")
    public TParams Parameters;

    public LocalMsgParamsReq(String method) {
        super(method);
    }
}
