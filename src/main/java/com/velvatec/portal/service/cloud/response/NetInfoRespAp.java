/*
 * One access point of a manager as Gson maps it: radio settings, credentials and the clients
 * attached to it.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NetInfoRespAp {
    /**
     * Filled from the "apid" key; the separate "id" key goes to Id.
     */
    @SerializedName("apid")
    public String ApMac;

    @SerializedName("id")
    public String Id;

    @SerializedName("manager")
    public String ManagerId;

    @SerializedName("security")
    public String Security;

    @SerializedName("band")
    public String Band;

    /**
     * The Ssid field reads the JSON key "name".
     */
    @SerializedName("name")
    public String Ssid;

    @SerializedName("alias")
    public String Alias;

    @SerializedName("password")

    public String Password;

    /**
     * Primitive fields such as Type, Channel and beam read as 0 or false when their keys are
     * missing.
     */
    @SerializedName("type")
    public int Type;

    @SerializedName("channel")
    public int Channel;

    @SerializedName("beam")
    public boolean beam;

    @SerializedName("attached")
    public List<NetInfoRespApAttached> Attached;

    @SerializedName("dfscompatmode")
    public String dfsCompatMode;
}
