package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is root object for making ubus requests.
 */

public class UbusRequest<TUbusParams> {

    @SerializedName("path")
    public String path;

    @SerializedName("procedure")
    public String procedure;

    /**
     * Gson writes the runtime type of parameters, so a UciGetOptionRequest becomes a nested
     * object.
     */
    @SerializedName("parameters")
    public TUbusParams parameters;

}
