package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is object used for the mesh mode option from UCI.
 */

public class MeshModeOption {
    /**
     * The JSON key is mesh_mode, not mode as in MeshModeRequest.
     */
    @SerializedName("mesh_mode")
    public String meshMode;

}
