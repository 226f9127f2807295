/*
 * Settings object holding only the upgrade_auto flag, which reads false when the key is absent.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

public class GetSettingsRespData {
    @SerializedName("upgrade_auto")
    public boolean upgrade_auto;
}
