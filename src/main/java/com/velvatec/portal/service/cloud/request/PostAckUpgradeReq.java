/*
 * Gson body answering an upgrade: an approval flag, the upgrade UUID and a list of manager IDs.
 */
package com.velvatec.portal.service.cloud.request;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class PostAckUpgradeReq {

    @com.google.gson.annotations.SerializedName("approved")
    public boolean Approved;

    @com.google.gson.annotations.SerializedName("upgrade_id")
    public UUID UpgradeId;

    /**
     * Starts as an empty list, so it serializes as [] when nothing is added.
     */
    @com.google.gson.annotations.SerializedName("managers")
    public List<String> Managers = new LinkedList<>();
}
