/*
 * Reply whose one own field, rwunique, is read from the top level of the JSON.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class ManagerRwuniqueGetResp extends LocalMsgResultBase {

    @SerializedName("rwunique")
    public String Rwunique;
}
