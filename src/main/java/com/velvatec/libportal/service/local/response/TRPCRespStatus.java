/*
 * Generic status level with both properties and response slots; P and R give each payload's type.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class TRPCRespStatus<R, P> {

    @SerializedName("properties")
    public P Props;

    @SerializedName("response")
    public R Resp;

    @SerializedName("status")
    public int Status;
}
