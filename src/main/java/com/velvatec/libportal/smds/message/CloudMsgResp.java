package com.velvatec.libportal.smds.message;

import com.google.gson.annotations.SerializedName;

/**
 * SMDS cloud response message
 */
public class CloudMsgResp {

    /**
     * HTTP Status code of result.
     */
    @SerializedName("s")
    public int Status;

    /**
     * HTTP response result as raw text.
     */
    @SerializedName("j")
    public String Result;

    /**
     * Response ID.
     */
    @SerializedName("i")
    public int Id;
}
