/*
 * Method name strings, plus Gson Type objects for parsing the replies of manager.status and
 * manager.rwunique.get.
 */
package com.velvatec.portal.service.local;

import com.google.gson.reflect.TypeToken;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.portal.service.local.response.ManagerRwuniqueGetResp;
import com.velvatec.portal.service.local.response.ManagerStatusResp;

import java.lang.reflect.Type;

public class Methods {

  /**
   * method name
   */
  public static final String WLAN_AP_STATECONTROL = "wlan.ap.statecontrol";
  public static final String NETWORK_RESTART = "network.restart";
  public static final String NETWORK_MODE_CHANGE = "network.mode.change";
  public static final String MANAGER_STATUS = "manager.status";
  public static final String MANAGER_RWUNIQUE_GET = "manager.rwunique.get";
  public static final String SYS_UBUS_CALL = "sys.ubus.call";
  public static final String MANAGER_AGENT_RPCCALL = "manager.agent.rpccall";

  /**
   * method response type
   */
  public static final Type MANAGER_STATUS_RESP_TYPE = new TypeToken<LocalMsgResp<ManagerStatusResp>>() {}.getType();
  public static final Type MANAGER_RWUNIQUE_GET_RESP_TYPE = new TypeToken<LocalMsgResp<ManagerRwuniqueGetResp>>() {}.getType();
}
