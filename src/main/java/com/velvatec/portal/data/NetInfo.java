/*
 * Keeps the list of known networks and finds a network by id, by a portal's redmac, parent redmac
 * or bda, or by its admin and default flags. addNetwork replaces the entry whose master portal
 * matches the new network's master portal, or appends the new network when none matches.
 */
package com.velvatec.portal.data;

import com.velvatec.libcore.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NetInfo {
    List<Network> mNetworks = new LinkedList<>();

    public NetInfo() {
    }

    public NetInfo(NetInfo info) {
        if (info != null) {
            // Copies the list but not the Network objects, which both NetInfo instances then
            // share.
            mNetworks = new LinkedList<>(info.mNetworks);
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect this object.
     */
    public List<Network> getNetworks() {
        return mNetworks;
    }

    public Network getNetworkById(String id) {
        // Blank ids never match; the comparison ignores case and skips networks without an id.
        if (StringUtils.isBlank(id)) {
            return null;
        }

        for (Network network : mNetworks) {
            if (network.mId != null && network.mId.equalsIgnoreCase(id)) {
                return network;
            }
        }

        return null;
    }

    public Network getNetworkByRedmac(String redmac) {
        for (Network network : mNetworks) {
            for (Portal portal : network.mPortals) {
                if (portal.mRedmac.equalsIgnoreCase(redmac)) {
                    return network;
                }
            }
        }

        return null;
    }

    public Network getNetworkByParentRedmac(String parentRedmac, String redmac) {
        for (Network network : mNetworks) {
            for (Portal portal : network.mPortals) {
                // Matches a network if any of its portals is the given parent, or names the given
                // redmac as its parent. For example, parentRedmac A finds the network holding
                // portal A, and redmac B finds the network with a portal whose parent redmac is B.
                if (portal.mRedmac.equalsIgnoreCase(parentRedmac) ||
                        (portal.mParentRedmac != null && portal.mParentRedmac.equalsIgnoreCase(redmac))) {
                    return network;
                }
            }
        }

        return null;
    }

    public Network getNetworkByBda(String bda) {
        for (Network network : mNetworks) {
            for (Portal portal : network.mPortals) {
                if (portal.getBda().equalsIgnoreCase(bda)) {
                    return network;
                }
            }
        }

        return null;
    }

    public Network getAdminNetwork() {
        List<Network> admins = getAdminNetworks();
        for (Network network : admins) {
            if (network.mIsDefault) {
                return network;
            }
        }

        // Prefers the admin network flagged default, falls back to the first admin network, and
        // returns null when there are none.
        return admins.size() > 0 ? admins.get(0) : null;
    }

    public List<Network> getAdminNetworks() {
        List<Network> admins = new ArrayList<>();
        for (Network network : mNetworks) {
            if (network.mIsAdmin) {
                admins.add(network);
            }
        }

        return admins;
    }

    public Network getMeshNetwork() {
        for (Network network : mNetworks) {
            // Returns the first non-default network, whether or not it is an admin network.
            if (!network.isDefault()) {
                return network;
            }
        }

        return null;
    }

    public void addNetwork(Network newNetwork) {
        if (newNetwork == null) return;

        Portal newMp = newNetwork.getMasterPortal();

        // Temporary networks are matched by their master portal's bda, others by its redmac.
        if (newNetwork.isTemp()) {
            for (Network toBeRemove : mNetworks) {
                Portal mp = toBeRemove.getMasterPortal();
                if (mp.getBda().equalsIgnoreCase(newMp.getBda())) {
                    // Returning right after the remove ends the for-each before the changed list
                    // is iterated again. The replacement goes to the end of the list rather than
                    // into the old position.
                    mNetworks.remove(toBeRemove);
                    mNetworks.add(newNetwork);
                    return;
                }
            }
        } else {
            for (Network toBeRemove : mNetworks) {
                Portal mp = toBeRemove.getMasterPortal();
                if (mp.getRedmac().equalsIgnoreCase(newMp.getRedmac())) {
                    mNetworks.remove(toBeRemove);
                    mNetworks.add(newNetwork);
                    return;
                }
            }
        }

        mNetworks.add(newNetwork);
    }
}
