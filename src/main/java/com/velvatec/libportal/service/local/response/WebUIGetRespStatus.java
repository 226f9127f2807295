/*
 * Status code with the response object holding the web UI value.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class WebUIGetRespStatus {

    @SerializedName("response")
    public WebUIGetRespStatusProps Props;

    @SerializedName("status")
    public int Status;
}
