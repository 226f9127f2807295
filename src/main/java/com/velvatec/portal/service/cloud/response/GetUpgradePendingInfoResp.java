/*
 * Details of one pending upgrade: id, version and a must flag. It sits inside
 * GetUpgradePendingResp's maps and does not extend RespBase.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

/**
 * 获取固件升级状态下的升级内容
 */
public class GetUpgradePendingInfoResp {
    @SerializedName("id")
    public String Id;
    @SerializedName("version")
    public String Version;
    @SerializedName("must")
    public boolean must;
}
