/*
 * Token request body built by three static factories, which set Type to "dv" or "rz" and fill
 * different fields. The two "dv" factories share the same location check as PostUserAssociateReq
 * and differ only in whether they set ParentRedmac. The "rz" factory puts a token in Password and
 * sends no location or rwunique.
 */
package com.velvatec.portal.service.cloud.response;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.velvatec.portal.Config;

import java.util.UUID;

/**
 * 登录，注册，获取Token
 */
public class PostUserRegGetTokenReq extends LocationAware {
    /**
     * Location is copied only when Config has one with at least one non-zero value among
     * longitude, latitude, accuracy and time. Unlike PostUserAssociateReq, NearbyBluetooths is
     * never set here.
     */
    public static PostUserRegGetTokenReq create(UUID uuid, String rwunique) {
        PostUserRegGetTokenReq req = new PostUserRegGetTokenReq();
        req.Type = "dv";
        req.DeviceId = uuid;
        req.Rwunique = rwunique;
        Location loc = Config.getInstance().getLastKnownLoc();
        if (loc != null &&
                (loc.getLongitude() != 0d || loc.getLatitude() != 0d ||
                        loc.getAccuracy() != 0 || loc.getTime() != 0)) {
            req.Longitude = loc.getLongitude();
            req.Latitude = loc.getLatitude();
            req.LocTime = loc.getTime();
            req.Accuracy = loc.getAccuracy();
        }
        return req;
    }

    // rz方式登录时，使用该方法
    public static PostUserRegGetTokenReq createRazerAccount(UUID uuid, String razerToken) {
        PostUserRegGetTokenReq req = new PostUserRegGetTokenReq();
        req.Type = "rz";
        req.Password = razerToken;
        req.DeviceId = uuid;
        return req;
    }

    /**
     * Same as the two-argument create, but it also sends parentRedmac under the "parent" key.
     */
    public static PostUserRegGetTokenReq create(UUID uuid, String rwunique, String parentRedmac) {
        PostUserRegGetTokenReq req = new PostUserRegGetTokenReq();
        req.Type = "dv";
        req.DeviceId = uuid;
        req.Rwunique = rwunique;
        req.ParentRedmac = parentRedmac;
        Location loc = Config.getInstance().getLastKnownLoc();
        if (loc != null &&
                (loc.getLongitude() != 0d || loc.getLatitude() != 0d ||
                        loc.getAccuracy() != 0 || loc.getTime() != 0)) {
            req.Longitude = loc.getLongitude();
            req.Latitude = loc.getLatitude();
            req.LocTime = loc.getTime();
            req.Accuracy = loc.getAccuracy();
        }
        return req;
    }

    @SerializedName("deviceid")
    public UUID DeviceId;

    /**
     * Set by the factories to "dv" or "rz", which decides which of the other fields get filled.
     */
    @SerializedName("type")
    public String Type;

    @SerializedName("password")
    public String Password;

    @SerializedName("parent")
    public String ParentRedmac;

    @SerializedName("rwunique")
    public String Rwunique; //手机用户名称
}
