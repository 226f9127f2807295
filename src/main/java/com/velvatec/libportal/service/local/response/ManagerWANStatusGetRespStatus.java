/*
 * Status code with the response object describing the WAN interface; status stays 0 when absent.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class ManagerWANStatusGetRespStatus {

    @SerializedName("status")
    public int Status;

    @SerializedName("response")
    public ManagerWANStatusGetRespStatusInfo StatusInfo;
}
