/*
 * Gson body with a manager ID and an AP ID, under managerid and apid.
 */
package com.velvatec.portal.service.cloud.request;

public class ResetReq {

    @com.google.gson.annotations.SerializedName("managerid")
    public String ManagerId;

    @com.google.gson.annotations.SerializedName("apid")
    public String Apid;
}
