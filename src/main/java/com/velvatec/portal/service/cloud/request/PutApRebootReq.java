/*
 * Gson body with a manager ID and a targetportal flag, under managerid and targetportal.
 */
package com.velvatec.portal.service.cloud.request;

public class PutApRebootReq {

    @com.google.gson.annotations.SerializedName("managerid")
    public String ManagerId;

    @com.google.gson.annotations.SerializedName("targetportal")
    public boolean TargetPortal;
}
