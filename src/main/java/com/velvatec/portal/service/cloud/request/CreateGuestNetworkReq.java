/*
 * Gson body for creating a guest network: a nested network object plus the manager ID.
 */
package com.velvatec.portal.service.cloud.request;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class CreateGuestNetworkReq {
    @SerializedName("network")
    public Map<String, String> network;
    @SerializedName("managerid")
    public String managerId;

    /**
     * Fills ssid and password from the arguments and always sets security to WPA2PSK. The map is a
     * HashMap, so key order in the JSON is not fixed.
     */
    public static CreateGuestNetworkReq create(String SSID, String pwd, String managerId) {
        CreateGuestNetworkReq obj = new CreateGuestNetworkReq();
        obj.network = new HashMap<>();
        obj.network.put("ssid", SSID);
        obj.network.put("password", pwd);
        obj.network.put("security", "WPA2PSK");
        obj.managerId = managerId;
        return obj;
    }
}
