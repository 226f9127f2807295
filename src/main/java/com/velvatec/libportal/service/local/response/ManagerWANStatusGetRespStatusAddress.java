/*
 * One IPv4 address entry with its mask, both kept as strings.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class ManagerWANStatusGetRespStatusAddress {

    @SerializedName("address")
    public String Address;

    @SerializedName("mask")
    public String Mask;
}
