/*
 * Manager status reply; the manager_status object is read into ManagerStatusRespStatus, which
 * lists the agents and cloud state.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class ManagerStatusResp extends LocalMsgResultBase {

    @SerializedName("manager_status")
    public ManagerStatusRespStatus ManagerStatus;
}
