/*
 * Login response with the same uid, token, pkey and pubkey fields as PostUserRegGetTokenResp, but
 * without its isadmin and oobupg flags.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * 登录返回信息
 */
public class PostUserRegLoginResp extends RespBase {
    @SerializedName("uid")
    public UUID UserId; //Portal系统产生的唯一ID

    @SerializedName("token")
    public String Token; //Portal系统的服务器token值

    @SerializedName("pkey")
    public String SessionKey; //初始化的16进制的AES密钥

    @SerializedName("pubkey")
    public String PublicKey; //初始化的16进制的RSA密钥
}
