/*
 * Gson body pairing a manager ID with a name, under the keys managerid and name.
 */
package com.velvatec.portal.service.cloud.request;

public class PutApManagerReq {

    @com.google.gson.annotations.SerializedName("managerid")
    public String ManagerId;

    @com.google.gson.annotations.SerializedName("name")
    public String Name;
}
