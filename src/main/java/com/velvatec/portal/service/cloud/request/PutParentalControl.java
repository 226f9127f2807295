/*
 * Gson body with manager and AP IDs, an on/off state and the parental control rules.
 */
package com.velvatec.portal.service.cloud.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velvatec.libcore.Utils;
import com.velvatec.portal.service.cloud.response.ParentalControlRule;

import timber.log.Timber;

public class PutParentalControl {

    @SerializedName("managerid")
    public String ManagerId;

    @SerializedName("apid")
    public String apid;

    @SerializedName("state")
    public boolean state;

    @SerializedName("rules")
    public String rulesString;

    /**
     * Serializes the rule array to a JSON string first, so rules travels as a string value inside
     * the outer JSON rather than as a nested array; that string is also logged.
     */
    public void setRules(ParentalControlRule[] rulesJson) {
        Gson mGson = Utils.createTypedGson();
        this.rulesString = mGson.toJson(rulesJson);
        Timber.i("[PutParentalControl] rules : " + rulesString);
    }
}
