/*
 * Speed test result: status, download and upload speeds and server latency as floats, with the
 * unit given separately in speed_unit.
 */
package com.velvatec.libportal.service.local.response;

import com.google.gson.annotations.SerializedName;

public class SpeedTestGetResp {

    @SerializedName("status")
    public String Status;

    @SerializedName("download_speed")
    public float download_speed;

    @SerializedName("server_latency")
    public float latency;

    @SerializedName("speed_unit")
    public String speed_unit;

    @SerializedName("upload_speed")
    public float upload_speed;
}
