/*
 * Per-app traffic sample holding an app id, download and upload rates and an idle value, with a
 * combined rate from getTotal. Gson reads and writes the id under the JSON key "app_id" and the
 * other fields under their own names.
 */
package com.velvatec.portal.lionic.item;

import com.google.gson.annotations.SerializedName;

public class ItemTraffic {

    @SerializedName("app_id") protected int appId;
    /**
     * Package-private so ItemTrafficCustom, in the same package, can read these fields directly.
     */
    int dlkbps, ulkbps;
    int idle;

    public ItemTraffic(int appId, int dlkbps, int ulkbps, int idle) {
        this.appId = appId;
        this.dlkbps = dlkbps;
        this.ulkbps = ulkbps;
        this.idle = idle;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getDlkbps() {
        return dlkbps;
    }

    public int getUlkbps() {
        return ulkbps;
    }

    public int getIdle() {
        return idle;
    }

    /**
     * Download plus upload rate, for example 120 + 30 = 150, and ItemTrafficCustom sorts by this
     * value.
     */
    public int getTotal() {
        return dlkbps + ulkbps;
    }

    @Override
    public String toString() {
        return "ItemTraffic[" +
                "appId=" + appId +
                ", dlkbps=" + dlkbps +
                ", ulkbps=" + ulkbps +
                ", idle=" + idle +
                ']';
    }
}
