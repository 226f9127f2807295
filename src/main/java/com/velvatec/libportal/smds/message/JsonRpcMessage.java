/*
 * Base for JSON-RPC messages, carrying the "2.0" version tag and an integer id; subclasses pass in
 * the SmdsMessage type.
 */
package com.velvatec.libportal.smds.message;

import com.google.gson.annotations.SerializedName;

public class JsonRpcMessage extends SmdsMessage {

    @SerializedName("jsonrpc")
    public String JsonRpc = "2.0";

    @SerializedName("id")
    public int Id;

    public JsonRpcMessage(int type) {
        super(type);
    }

}
