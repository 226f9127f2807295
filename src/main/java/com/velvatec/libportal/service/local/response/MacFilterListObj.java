/*
 * One MAC filter entry with display name, flag, host name and MAC address, all read as strings.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class MacFilterListObj {

    @SerializedName("dispname")
    public String DisplayName;

    @SerializedName("flag")
    public String Flag;

    @SerializedName("hostname")
    public String HostName;

    @SerializedName("mac")
    public String MAC;
}
