/*
 * Token response carrying the user id, the token, key material, and the admin and oobupg flags,
 * plus RespBase's result fields. The key strings are stored as received and are not decoded here.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * DeviceId注册以后返回对应信息
 */
public class PostUserRegGetTokenResp extends RespBase {
    @SerializedName("oobupg")
    public boolean Oobupg; //是否为自动升级

    @SerializedName("uid")
    public UUID UserId; //Portal系统产生的唯一ID

    @SerializedName("token")
    public String Token; //Portal系统的服务器token值

    @SerializedName("pkey")
    public String SessionKey; //初始化的16进制的AES密钥

    @SerializedName("pubkey")
    public String PublicKey; //初始化的16进制的RSA密钥

    @SerializedName("isadmin")
    public boolean IsAdmin; //是否为管理员账号
}
