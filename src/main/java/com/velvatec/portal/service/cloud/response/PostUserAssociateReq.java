/*
 * Request body pairing this phone's device id with a rwunique value, plus the optional location
 * fields inherited from LocationAware.
 */
package com.velvatec.portal.service.cloud.response;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.velvatec.portal.Config;

import java.util.UUID;

/**
 * 查询终端下已注册的路由
 */
public class PostUserAssociateReq extends LocationAware {
    @SerializedName("deviceid")
    public UUID DeviceId;

    @SerializedName("rwunique")
    public String Rwunique;

    /**
     * Takes DeviceId from Config and copies the last known location only when one exists and is
     * not all zeros; a single non-zero longitude, latitude, accuracy or time is enough. The bts
     * string is attached only together with the location, so it is dropped when there is no usable
     * fix. For example, a Location with every value 0 leaves all five LocationAware fields null.
     */
    public static PostUserAssociateReq create(String rwunique, String bts) {
        PostUserAssociateReq req = new PostUserAssociateReq();
        req.DeviceId = Config.getInstance().getDeviceId();
        req.Rwunique = rwunique;
        Location loc = Config.getInstance().getLastKnownLoc();
        if (loc != null &&
                (loc.getLongitude() != 0d || loc.getLatitude() != 0d ||
                        loc.getAccuracy() != 0 || loc.getTime() != 0)) {
            req.Longitude = loc.getLongitude();
            req.Latitude = loc.getLatitude();
            req.LocTime = loc.getTime();
            req.Accuracy = loc.getAccuracy();
            req.NearbyBluetooths = bts;
        }
        return req;
    }
}
