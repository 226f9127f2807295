/*
 * Base class for requests that may carry the phone's position. Its nullable boxed fields stay null
 * until a subclass's factory fills them, and toMap turns the ones that are set into a key-value
 * map.
 */
package com.velvatec.portal.service.cloud.response;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class LocationAware {

    /**
     * Boxed types let a missing value stay null instead of turning into a zero.
     */
    @SerializedName("longitude")
    @Nullable
    public Double Longitude;

    @SerializedName("latitude")
    @Nullable
    public Double Latitude;

    @SerializedName("loctime")
    @Nullable
    public Long LocTime;

    @SerializedName("accuracy")
    @Nullable
    public Float Accuracy;

    @SerializedName("bts")
    @Nullable
    public String NearbyBluetooths;

    /**
     * Adds only the non-null fields, under the same keys as their Gson names, so a request created
     * without a location yields an empty map. For example, with only Longitude and Latitude set
     * the map has two entries.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (Longitude != null) {
            map.put("longitude", Longitude);
        }
        if (Latitude != null) {
            map.put("latitude", Latitude);
        }
        if (LocTime != null) {
            map.put("loctime", LocTime);
        }
        if (Accuracy != null) {
            map.put("accuracy", Accuracy);
        }
        if (NearbyBluetooths != null) {
            map.put("bts", NearbyBluetooths);
        }
        return map;
    }
}
