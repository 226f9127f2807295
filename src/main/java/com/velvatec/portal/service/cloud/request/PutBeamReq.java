/*
 * Gson body with a manager ID and an enable flag, under managerid and enable.
 */
package com.velvatec.portal.service.cloud.request;

public class PutBeamReq {

    @com.google.gson.annotations.SerializedName("managerid")
    public String managerid;

    @com.google.gson.annotations.SerializedName("enable")
    public boolean enable;
}
