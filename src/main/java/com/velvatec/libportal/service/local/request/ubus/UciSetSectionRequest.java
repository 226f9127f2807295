package com.velvatec.libportal.service.local.request.ubus;

import com.google.gson.annotations.SerializedName;

/**
 * This is object used for setting config entries for UCI.
 */

public class UciSetSectionRequest<TUciSetValues> {
    @SerializedName("config")
    public String config;

    /**
     * Addresses one section by name, unlike UciSetMatchRequest, which selects entries by match
     * values.
     */
    @SerializedName("section")
    public String section;

    @SerializedName("type")
    public String type;

    @SerializedName("values")
    public TUciSetValues values;
}
