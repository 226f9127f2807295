/*
 * Associate response holding an admin flag, a list of managers and a list of access point
 * credentials, plus RespBase's result fields.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostUserAssociateResp extends RespBase {
    @SerializedName("isadmin")
    public boolean IsAdmin;

    @SerializedName("managers")
    public List<PostUserAssociateRespManagers> Managers;

    @SerializedName("aps")
    public List<PostUserAssociateRespAp> AccessPoints;
}
