/*
 * Pending-upgrade response in which "upgrades" is a JSON array of objects, each mapping string
 * keys to one GetUpgradePendingInfoResp.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * 获取固件升级状态
 */
public class GetUpgradePendingResp extends RespBase {
    @SerializedName("upgrades")
    public List<Map<String, GetUpgradePendingInfoResp>> Upgrades;
}
