/*
 * One parental-control schedule entry parsed from GetParentalRespData's rules string, with the
 * times and weekdays kept as strings.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

public class ParentalControlRule {
    @SerializedName("src_mac")
    public String SrcMac;
    @SerializedName("device_name")
    public String DeviceName;
    @SerializedName("start_time")
    public String StartTime;
    @SerializedName("stop_time")
    public String StopTime;
    @SerializedName("weekdays")
    public String Weekdays;

    /**
     * transient keeps Gson from reading or writing this flag, so after parsing it holds its
     * initial false and it is never serialized.
     */
    public transient boolean isSubRule = false;
}
