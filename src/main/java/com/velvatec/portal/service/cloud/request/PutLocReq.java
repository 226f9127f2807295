/*
 * Gson body for a device's position: two timestamps, longitude, latitude, accuracy and a bts
 * string.
 */
package com.velvatec.portal.service.cloud.request;

import com.google.gson.annotations.SerializedName;

public class PutLocReq {
    @SerializedName("deviceid")
    public String deviceid;

    /**
     * The primitive fields always have a value, 0 when unset, so they are never absent from the
     * JSON.
     */
    @SerializedName("loctime")
    public long loctime;

    @SerializedName("entrytime")
    public long entrytime;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("accuracy")
    public float accuracy;

    @SerializedName("bts")
    public String bts;
}
