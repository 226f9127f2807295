/*
 * Manager state reported under manager_status: network and admin identity, cloud endpoint and
 * state, BT lists, known agents and DFS details. Gson fills the instance fields from their JSON
 * keys; the static constants are not serialized.
 */
package com.velvatec.portal.service.local.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ManagerStatusRespStatus {
  /**
   * Int codes named for cloud state; CloudState itself is parsed as a String, so "1" must be
   * converted to an int before it matches CLOUD_STATE_CONNECTED.
   */
  public static transient final int CLOUD_STATE_CONNECTING = 0;
  public static transient final int CLOUD_STATE_CONNECTED = 1;
  public static transient final int CLOUD_STATE_DISCONNECTED = 2;

  /**
   * DfsMode and DfsState are Strings too, so a value like "3" needs parsing to match
   * DFS_STATE_ISM.
   */
  public static transient final int DFS_MODE_MASTER = 0;
  public static transient final int DFS_MODE_NATIVE = 1;

  public static transient final int DFS_STATE_NA = 0;
  public static transient final int DFS_STATE_CAC = 1;
  public static transient final int DFS_STATE_OFFCAC = 2;
  public static transient final int DFS_STATE_ISM = 3;

  @SerializedName("network_name")
  public String NetworkName;

  @SerializedName("admin_id")
  public String AdminId;

  @SerializedName("cloud_ip")
  public String CloudIp;

  @SerializedName("cloud_port")
  public int CloudPort;

  @SerializedName("cloud_state")
  public String CloudState;

  @SerializedName("cloud_reg_status")
  public String CloudRegStatus;

  @SerializedName("bt_status")
  public List<String> BtStatus;

  @SerializedName("bt_services")
  public List<String> BtServices;

  @SerializedName("agent_list")
  public List<ManagerStatusRespAgentInfo> AgentList;

  @SerializedName("dfs_state")
  public String DfsState;

  @SerializedName("dfs_mode")
  public String DfsMode;

  /**
   * Channel entries parse as Integers; a key absent from the JSON leaves its list null rather than
   * empty.
   */
  @SerializedName("dfs_whitelist")
  public List<Integer> DfsWhitelist;

  @SerializedName("dfs_blacklist")
  public List<Integer> DfsBlacklist;
}
