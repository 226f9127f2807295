/*
 * Holds the parental-control entries from the "aps" array and looks one of them up by manager id.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;
import com.velvatec.libcore.StringUtils;

import java.util.List;

import timber.log.Timber;

public class GetParentalResp extends RespBase {


    @SerializedName("aps")
    public List<GetParentalRespData> aps;

    /**
     * Returns the first entry whose ManagerId equals redmac ignoring case; e.g. "AA:BB" matches an
     * entry holding "aa:bb". Returns null when redmac is blank, the list is null or empty, or
     * nothing matches.
     */
    public GetParentalRespData getData(String redmac) {
        GetParentalRespData respData;
        if (StringUtils.isBlank(redmac)) {
            Timber.i("[GetParentalRespData] redmac is empty, return.");
            respData = null;
        } else {
            respData = null;
            if (aps != null && aps.size() > 0) {
                for (GetParentalRespData apInfo : aps) {
                    // equalsIgnoreCase is called on redmac, which is known to be non-blank, so an
                    // entry with a null ManagerId simply fails to match.
                    if (redmac.equalsIgnoreCase(apInfo.ManagerId)) {
                        respData = apInfo;
                        break;
                    }
                }
            }
        }
        return respData;
    }
}
