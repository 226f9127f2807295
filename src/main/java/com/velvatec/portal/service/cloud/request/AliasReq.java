/*
 * Gson request body whose three fields serialize under the keys alias, apmac and managerid.
 */
package com.velvatec.portal.service.cloud.request;

public class AliasReq {
    @com.google.gson.annotations.SerializedName("alias")
    public String Alias;

    @com.google.gson.annotations.SerializedName("apmac")
    public String Apmac;

    @com.google.gson.annotations.SerializedName("managerid")
    public String ManagerId;
}
