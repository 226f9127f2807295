/*
 * WAN interface state: the ipv4-address list, the protocol, the available and up flags kept as
 * strings, and uptime as an int.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ManagerWANStatusGetRespStatusInfo {

    @SerializedName("ipv4-address")
    public List<ManagerWANStatusGetRespStatusAddress> AddressList;

    @SerializedName("available")
    public String Available;

    @SerializedName("proto")
    public String Proto;

    @SerializedName("up")
    public String Up;

    @SerializedName("uptime")
    public int UpTime;
}
