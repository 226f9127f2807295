/*
 * Flat WAN settings from the reply, holding the static fields (address, netmask, gateway, DNS) and
 * the PPPoE fields (user name, password, service); proto carries the connection type, the same key
 * the static, PPPoE and DHCP request configs set.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class AgentWanConfigGetRespStatusPropsInfo {

    @SerializedName("dns")
    public String Dns;

    @SerializedName("gateway")
    public String Gateway;

    @SerializedName("ipaddr")
    public String Ipaddr;

    @SerializedName("netmask")
    public String Netmask;

    @SerializedName("password")
    public String PassWord;

    @SerializedName("proto")
    public String Proto;

    @SerializedName("service")
    public String Service;

    @SerializedName("username")
    public String UserName;
}
