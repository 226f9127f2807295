package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is request object carrying the disabled flag.
 */

public class DisabledRequest {

    /**
     * This is a primitive, so it is always written; an unset instance sends 0.
     */
    @SerializedName("disabled")
    public int disabled;
}
