/*
 * Response body that Gson fills with the device list from the "devices" array, on top of
 * RespBase's result fields.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取终端设备列表
 */
public class GetDeviceListResp extends RespBase {
    @SerializedName("devices")
    public List<GetDeviceListRespDevice> Devices;
}
