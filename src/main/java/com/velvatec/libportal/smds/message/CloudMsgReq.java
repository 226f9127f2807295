package com.velvatec.libportal.smds.message;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * SMDS cloud request message
 */
public class CloudMsgReq {

    /**
     * HTTP URI.
     */
    @SerializedName("u")
    public String Uri;

    /**
     * HTTP method.
     */
    @SerializedName("v")
    public String Verb;

    /**
     * HTTP headers.
     */
    @SerializedName("h")
    public Map<String, String> Headers;

    /**
     * HTTP request parameters. Raw data in JSON format.
     */
    @SerializedName("j")
    public JsonObject Params;

    /**
     * Request ID.
     */
    @SerializedName("i")
    public int Id;
}
