/*
 * Gson body with a manager ID and two AP IDs, one under apid2g and one under apid5g.
 */
package com.velvatec.portal.service.cloud.request;

public class SoftResetReq {

    @com.google.gson.annotations.SerializedName("managerid")
    public String ManagerId;

    @com.google.gson.annotations.SerializedName("apid2g")
    public String Apid2g;

    @com.google.gson.annotations.SerializedName("apid5g")
    public String Apid5g;
}
