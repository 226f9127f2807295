/*
 * One WiFi entry as read from the reply; the JSON key field lands in Password, and disabled is
 * read as an int.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class AgentWLanConfigGetRespStatusPropsInfoData {

    @SerializedName("disabled")
    public int Disabled;

    @SerializedName("encryption")
    public String Encryption;

    @SerializedName("key")
    public String Password;

    @SerializedName("ssid")
    public String Ssid;
}
