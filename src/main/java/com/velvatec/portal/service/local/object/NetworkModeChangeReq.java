/*
 * Gson body holding a mode string and a list of positional string arguments serialized as args.
 */
package com.velvatec.portal.service.local.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NetworkModeChangeReq {

    @SerializedName("mode")
    public String Mode;

    @SerializedName("args")
    public List<String> Parameters;

}
