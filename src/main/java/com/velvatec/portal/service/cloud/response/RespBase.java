/*
 * Result fields shared by every response class that extends it: ResultCode, SubCode and the Reason
 * text from the JSON.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

public class RespBase {
    /**
     * These are primitive ints, so a reply lacking the keys reads as 0.
     */
    @SerializedName("resultcode")
    public int ResultCode;

    @SerializedName("subcode")
    public int SubCode;

    @SerializedName("reason")
    public String Reason; //错误原因
}
