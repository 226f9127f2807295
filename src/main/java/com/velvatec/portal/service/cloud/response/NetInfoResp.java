/*
 * Network-information response listing every manager from "managers", with lookups that group
 * managers by NetworkId, pick a network's master, and find the default manager or one given by
 * RedMac. The lookups build on each other: getNetworkMasterByManagerId resolves the manager, takes
 * its NetworkId, collects that network's members, then returns the first one flagged as master.
 * mJsonString holds a string that callers set through setJsonString.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libcore.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 响应网络信息
 */
public class NetInfoResp extends RespBase {

    @SerializedName("managers")
    public List<NetInfoRespManager> Managers;


    /**
     * Nothing in this class reads it except getJsonString.
     */
    private String mJsonString;

    public void setJsonString(String jsonString) {
        this.mJsonString = jsonString;
    }

    public String getJsonString() {
        return this.mJsonString;
    }

    /**
     * True as soon as any manager has IsAdmin set; false for a null or empty list.
     */
    public boolean hasAdminNetwork() {
        boolean result = false;
        if (Managers != null && Managers.size() != 0) {
            for (NetInfoRespManager manager : Managers) {
                if (manager.IsAdmin) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Two-step lookup: find the manager whose RedMac equals managerId exactly, then return every
     * manager sharing its NetworkId. Returns null when no manager matches.
     */
    public List<NetInfoRespManager> getNetworkByManagerId(String managerId) {
        NetInfoRespManager manager = getManager(managerId);
        if (manager == null) {
            return null;
        }
        return getNetworkByNetworkId(manager.NetworkId);
    }

    /**
     * Returns null when Managers is null or empty or networkId is blank. Otherwise returns a new
     * list, possibly empty, of the managers whose NetworkId equals networkId. For example, "n1"
     * with managers in n1, n2 and n1 yields the first and third.
     */
    public List<NetInfoRespManager> getNetworkByNetworkId(String networkId) {

        List<NetInfoRespManager> managers = null;
        if (Managers != null && Managers.size() != 0) {
            managers = new ArrayList<>();
            if (!StringUtils.isBlank(networkId)) {
                for (NetInfoRespManager manager : Managers) {
                    if (manager.NetworkId.equals(networkId)) {
                        managers.add(manager);
                    }
                }
            } else {
                // A blank id discards the list just created, so callers see null rather than an
                // empty list.
                managers = null;
            }
        }
        return managers;
    }

    /**
     * Returns the first IsMaster member of the given manager's network. Returns null when the
     * manager, its network or a master cannot be found.
     */
    public NetInfoRespManager getNetworkMasterByManagerId(String managerId) {
        List<NetInfoRespManager> networkList = getNetworkByManagerId(managerId);
        if (networkList != null) {
            for (NetInfoRespManager manager : networkList) {
                if (manager.IsMaster) {
                    return manager;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getNetworkMasterByManagerId, but it starts from a network id and skips the
     * manager lookup.
     */
    public NetInfoRespManager getNetworkMaster(String networkId) {
        List<NetInfoRespManager> networkList = getNetworkByNetworkId(networkId);
        if (networkList != null) {
            for (NetInfoRespManager manager : networkList) {
                if (manager.IsMaster) {
                    return manager;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the other list lookups this never returns null: a null Managers gives an empty list,
     * and otherwise every manager with IsMaster set is added in list order.
     */
    public List<NetInfoRespManager> getNetworkMasterList() {
        List<NetInfoRespManager> networkList = new ArrayList<>();

        if (Managers != null) {
            for (NetInfoRespManager manager : Managers) {
                if (manager.IsMaster) {
                    networkList.add(manager);
                }
            }
        }

        return networkList;
    }

    /**
     * A blank managerId falls back to the default manager; any other id needs an exact RedMac
     * match.
     */
    public NetInfoRespManager getManagerById(String managerId) {
        return StringUtils.isBlank(managerId) ? getDefaultManager() : getManager(managerId);
    }

    /**
     * Returns the first manager with IsDefault set, or null when there is none or the list is
     * null.
     */
    public NetInfoRespManager getDefaultManager() {
        if (Managers != null) {
            for (NetInfoRespManager manager : Managers) {
                if (manager.IsDefault) {
                    return manager;
                }
            }
        }
        return null;
    }

    /**
     * Matches with equals, so case matters here, unlike the equalsIgnoreCase match in
     * GetParentalResp.getData.
     */
    private NetInfoRespManager getManager(String managerId) {
        if (Managers != null) {
            for (NetInfoRespManager manager : Managers) {
                if (manager.RedMac.equals(managerId)) {
                    return manager;
                }
            }
        }
        return null;
    }
}
