/*
 * MAC filter reply: a list of filter entries, the filter rule and a status, which here is a
 * string.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MacFilterGetResp {

    @SerializedName("filterlist")
    public List<MacFilterListObj> FilterList;

    @SerializedName("filterrule")
    public String FilterRule;

    @SerializedName("status")
    public String Status;
}
