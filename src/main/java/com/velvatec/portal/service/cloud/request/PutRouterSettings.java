/*
 * Gson body with a manager ID and a nested settings object, which starts empty.
 */
package com.velvatec.portal.service.cloud.request;

public class PutRouterSettings {
    @com.google.gson.annotations.SerializedName("managerid")
    public String ManagerId;

    @com.google.gson.annotations.SerializedName("settings")
    public PutRouterSettingsData settingsData = new PutRouterSettingsData();
}
