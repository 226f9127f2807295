/*
 * Gson body pairing a caller-supplied token with this device's ID, OS type and OS version.
 */
package com.velvatec.portal.service.cloud.request;

import com.google.gson.annotations.SerializedName;
import com.velvatec.portal.Config;

public class PostUserDeviceReq {
    @SerializedName("token")
    public String Token;

    @SerializedName("deviceid")
    public String DeviceId;

    @SerializedName("ostype")
    public String OsType;

    @SerializedName("osver")
    public int OsVersion;

    /**
     * Only the token comes from the caller; device ID, OS type and OS version are read from the
     * Config singleton at call time.
     */
    public static PostUserDeviceReq create(String deviceToken) {
        PostUserDeviceReq obj = new PostUserDeviceReq();
        obj.Token = deviceToken;
        obj.DeviceId = Config.getInstance().getDeviceId().toString();
        obj.OsType = Config.getInstance().getOsType();
        obj.OsVersion = Config.getInstance().getOsVersion();
        return obj;
    }
}
