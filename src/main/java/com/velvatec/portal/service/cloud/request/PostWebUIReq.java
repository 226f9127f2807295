/*
 * Gson body with AP and manager IDs and enable and status flags, plus whatever fields
 * LocationAware adds.
 */
package com.velvatec.portal.service.cloud.request;

import com.velvatec.portal.service.cloud.response.LocationAware;

public class PostWebUIReq extends LocationAware {
    @com.google.gson.annotations.SerializedName("apid")
    public String ApId;
    @com.google.gson.annotations.SerializedName("managerid")
    public String ManagerId;
    @com.google.gson.annotations.SerializedName("enable")
    public boolean Enable;
    @com.google.gson.annotations.SerializedName("status")
    public boolean Status = false;
}
