package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is request object carrying the mode value.
 */

public class MeshModeRequest {

    /**
     * Defaults to mesh; the field is public, so callers may send another mode.
     */
    @SerializedName("mode")
    public String mode = "mesh";
}
