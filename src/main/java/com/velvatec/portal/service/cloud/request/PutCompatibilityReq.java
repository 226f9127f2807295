/*
 * Gson body with a manager ID, an AP ID and a mode string, under managerid, apid and mode.
 */
package com.velvatec.portal.service.cloud.request;

import com.google.gson.annotations.SerializedName;

public class PutCompatibilityReq {
    @SerializedName("managerid")
    public String managerId;
    @SerializedName("apid")
    public String apid;
    @SerializedName("mode")
    public String mode;
}
