package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is object used for setting config match entries for UCI.
 */

public class UciSetMatchRequest<TUciSetMatchValues, TUciSetValues> {
    @SerializedName("config")
    public String config;

    /**
     * Selects entries by content instead of a section name; values carries the new settings.
     */
    @SerializedName("match")
    public TUciSetMatchValues match;

    @SerializedName("values")
    public TUciSetValues values;
}
