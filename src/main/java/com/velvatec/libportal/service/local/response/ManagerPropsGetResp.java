/*
 * Manager properties reply; unlike the agent replies, properties sits directly at the top level
 * without rpc_resp.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class ManagerPropsGetResp extends LocalMsgResultBase {

    @SerializedName("properties")
    public ManagerPropsGetRespProps ManagerProps;
}
