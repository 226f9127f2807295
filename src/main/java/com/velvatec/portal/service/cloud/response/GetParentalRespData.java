/*
 * One access point's parental-control record. Its rules arrive as a JSON string nested inside the
 * response, and getRules parses them on demand into ParentalControlRule objects.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.Utils;

import timber.log.Timber;

public class GetParentalRespData {
    @SerializedName("apid")
    public String apid;
    @SerializedName("state")
    public boolean state;//定时开关
    @SerializedName("rules")
    public String rulesString;
    @SerializedName("managerid")
    public String ManagerId;

    /**
     * Parses rulesString afresh on every call, so each call hands back new objects. Returns null
     * for a blank string; otherwise returns what Gson yields for the array type, e.g. "[]" gives
     * an empty array.
     */
    public ParentalControlRule[] getRules(){
        ParentalControlRule[] rules;
        if (StringUtils.isBlank(rulesString)) {
            Timber.i("[GetParentalRespData] rules is empty, return.");
            rules = null;
        }else{
            Timber.i("[GetParentalRespData] rules : "+rulesString);
            Gson mGson = Utils.createTypedGson();
            rules = mGson.fromJson(rulesString,ParentalControlRule[].class);
        }
        return rules;
    }
}
