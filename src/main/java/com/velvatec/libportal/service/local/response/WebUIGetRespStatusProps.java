/*
 * Web UI setting read as an int from the key value.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class WebUIGetRespStatusProps {

    @SerializedName("value")
    public int value;
}
