package com.velvatec.portal.lionic.item;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of a box's per-app priority list: the app and the priority it is given.
 */
public class ItemAppPriority {

    @SerializedName("app_id")
    private int appId;
    private int priority;

    public ItemAppPriority(int appId, int priority) {
        this.appId = appId;
        this.priority = priority;
    }

    public int getAppId() {
        return appId;
    }

    public int getPriority() {
        return priority;
    }
}
