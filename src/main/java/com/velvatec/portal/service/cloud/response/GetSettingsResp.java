/*
 * Response body wrapping the object under the "settings" key, alongside RespBase's result fields.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

/**
 * 获取固件升级状态
 */
public class GetSettingsResp extends RespBase {
    @SerializedName("settings")
    public GetSettingsRespData settings;
}
