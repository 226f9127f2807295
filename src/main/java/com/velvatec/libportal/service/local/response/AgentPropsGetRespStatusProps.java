/*
 * Agent properties as read from the reply: the version string and the country.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class AgentPropsGetRespStatusProps {

    @SerializedName("version")
    public String AgentVersion;

    @SerializedName("country")
    public String Country;
}
