/*
 * Start and end of the LED off window, both kept as strings.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class LightTimeData {

    @SerializedName("end")
    public String endTime;

    @SerializedName("start")
    public String startTime;
}
