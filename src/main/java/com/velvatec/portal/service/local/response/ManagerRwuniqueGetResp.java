/*
 * Result of manager.rwunique.get, adding the rwunique string to the LocalMsgResultBase fields;
 * parsed via MANAGER_RWUNIQUE_GET_RESP_TYPE.
 */
package com.velvatec.portal.service.local.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class ManagerRwuniqueGetResp extends LocalMsgResultBase {
  @SerializedName("rwunique")
  public String Rwunique;
}
