/*
 * Result of manager.status, wrapping the status object under manager_status; parsed via
 * MANAGER_STATUS_RESP_TYPE.
 */
package com.velvatec.portal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class ManagerStatusResp extends LocalMsgResultBase {
  @SerializedName("manager_status")
  public ManagerStatusRespStatus ManagerStatus;
}
