/*
 * LED settings reply; led_always_on is a boxed Boolean, so it stays null when the key is missing.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class LightControlGetResp {

    @SerializedName("led_always_on")
    public Boolean led_always_on;

    @SerializedName("led_diming")
    public int led_dimming;

    @SerializedName("led_off_time")
    public LightTimeData led_off_time;
}
