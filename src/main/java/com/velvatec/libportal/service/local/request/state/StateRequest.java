package com.velvatec.libportal.service.local.request.state;

import com.google.gson.annotations.SerializedName;

/**
 * This is request object carrying a state value.
 */

public class StateRequest {

    /**
     * With Gson's default settings a null state is left out of the JSON.
     */
    @SerializedName("state")
    public String state;
}
