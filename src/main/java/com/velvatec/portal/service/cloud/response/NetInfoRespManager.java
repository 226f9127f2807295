/*
 * One manager entry as listed in NetInfoResp. It carries its ids, its network membership and the
 * role flags that NetInfoResp's lookups test, plus status details and its access points.
 */
package com.velvatec.portal.service.cloud.response;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NetInfoRespManager {
    /**
     * Read from "id"; NetInfoResp.getManager compares it with equals, so its case must match the
     * id being asked for.
     */
    @SerializedName("id")
    public String RedMac;

    /**
     * Managers sharing this value are grouped as one network by NetInfoResp.getNetworkByNetworkId.
     */
    @SerializedName("networkid")
    public String NetworkId;

    /**
     * The master lookups return the first member of a network with this flag set.
     */
    @SerializedName("networkmaster")
    public boolean IsMaster;

    @SerializedName("btid")
    public String BtMac;

    @SerializedName("name")
    public String Name;

    @SerializedName("status")
    public String Status;

    @SerializedName("isadmin")
    public boolean IsAdmin;

    @SerializedName("isdefault")
    public boolean IsDefault;

    @SerializedName("wanip")
    public String WanIp;

    @SerializedName("apname")
    public String ApName;

    /**
     * These nullable fields may be absent from the JSON. Longitude and Latitude here are strings,
     * unlike the numeric ones in LocationAware.
     */
    @SerializedName("picture")
    @Nullable
    public String PictureUrl;

    @SerializedName("longitude")
    @Nullable
    public String Longitude;

    @SerializedName("latitude")
    @Nullable
    public String Latitude;

    @SerializedName("devicecount")
    public int DeviceCount;

    @SerializedName("parent")
    public String ParentRedmac;

    @SerializedName("version")
    public String version;

    @SerializedName("apmode")
    public String apmode;

    @SerializedName("webui")
    public boolean WebGUI;

    @SerializedName("location")
    public String location;

    @SerializedName("aps")
    public List<NetInfoRespAp> AccessPoints;
}
