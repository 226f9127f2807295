/*
 * Manager properties: country, version and rwunique; it also extends LocalMsgResultBase, so it
 * inherits that base's fields as well.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class ManagerPropsGetRespProps extends LocalMsgResultBase {

    @SerializedName("country")
    public String Country;

    @SerializedName("version")
    public String ManagerVersion;

    @SerializedName("rwunique")
    public String Rwunique;
}
