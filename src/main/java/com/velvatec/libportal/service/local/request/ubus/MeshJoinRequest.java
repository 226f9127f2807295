package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is request object carrying the admin credentials and network name.
 */
public class MeshJoinRequest {

    /**
     * This is a primitive, so it is always written; a fresh instance sends false.
     */
    @SerializedName("reassoc")
    public boolean reassoc;

    @SerializedName("network_name")
    public String networkName;

    @SerializedName("admin_id")
    public String adminId;

    @SerializedName("admin_key")
    public String adminKey;

}
