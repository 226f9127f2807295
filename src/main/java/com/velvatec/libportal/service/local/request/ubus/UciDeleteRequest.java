package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is object used for deleting config entries from UCI.
 */

public class UciDeleteRequest<TUciDeleteMatchValues> {
    @SerializedName("config")
    public String config;

    @SerializedName("type")
    public String type;

    /**
     * Entries are selected by this match object rather than by a section name.
     */
    @SerializedName("match")
    public TUciDeleteMatchValues match;
}
