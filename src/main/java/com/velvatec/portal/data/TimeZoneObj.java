package com.velvatec.portal.data;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the time-zone list (R.raw.timezones): the label shown, the zone name with spaces for underscores
 * (sent as tz_name) and its POSIX TZ string (sent as timezone).
 */
public class TimeZoneObj {
    @SerializedName("text")
    public String Text;
    @SerializedName("value")
    public String Value;
    @SerializedName("code")
    public String Code;
}
