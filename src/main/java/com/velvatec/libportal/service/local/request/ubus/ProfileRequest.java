package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is request object carrying a profile number.
 */

public class ProfileRequest {

    /**
     * This is a primitive, so it is always written; an unset instance sends profile 0.
     */
    @SerializedName("profile")
    public int profile;
}
