/*
 * Response wrapping the mesh data under the "data" key, together with RespBase's result fields.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

/**
 * 获取mesh相关信息
 */
public class MeshQualityResp extends RespBase {
    @SerializedName("data")
    public MeshQualityData data;
}
