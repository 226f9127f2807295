/*
 * Mesh manager status as read from the manager_status object: admin id and network name, the agent
 * list, Bluetooth services and status, cloud address, registration and state, and the DFS mode,
 * state and black and white lists.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ManagerStatusRespStatus {

    /**
     * Code values for the cloud and DFS fields; being static and transient, Gson neither reads nor
     * writes them.
     */
    public static final transient int CLOUD_STATE_CONNECTED = 1;
    public static final transient int CLOUD_STATE_CONNECTING = 0;
    public static final transient int CLOUD_STATE_DISCONNECTED = 2;
    public static final transient int DFS_MODE_MASTER = 0;
    public static final transient int DFS_MODE_NATIVE = 1;
    public static final transient int DFS_STATE_CAC = 1;
    public static final transient int DFS_STATE_ISM = 3;
    public static final transient int DFS_STATE_NA = 0;
    public static final transient int DFS_STATE_OFFCAC = 2;

    @SerializedName("admin_id")
    public String AdminId;

    @SerializedName("agent_list")
    public List<ManagerStatusRespAgentInfo> AgentList;

    @SerializedName("bt_services")
    public List<String> BtServices;

    @SerializedName("bt_status")
    public List<String> BtStatus;

    @SerializedName("cloud_ip")
    public String CloudIp;

    @SerializedName("cloud_port")
    public int CloudPort;

    @SerializedName("cloud_reg_status")
    public String CloudRegStatus;

    /**
     * CloudState, DfsMode and DfsState are read as strings, so matching them against the int codes
     * above needs Integer.parseInt or a similar conversion first.
     */
    @SerializedName("cloud_state")
    public String CloudState;

    @SerializedName("dfs_blacklist")
    public List<Integer> DfsBlacklist;

    @SerializedName("dfs_mode")
    public String DfsMode;

    @SerializedName("dfs_state")
    public String DfsState;

    @SerializedName("dfs_whitelist")
    public List<Integer> DfsWhitelist;

    @SerializedName("network_name")
    public String NetworkName;
}
