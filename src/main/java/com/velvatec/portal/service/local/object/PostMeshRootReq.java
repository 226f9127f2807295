/*
 * Gson body carrying a manager id and an AP id under managerid and apid.
 */
package com.velvatec.portal.service.local.object;

import com.google.gson.annotations.SerializedName;

public class PostMeshRootReq {

    @SerializedName("managerid")
    public String managerId;

    @SerializedName("apid")
    public String apid;

}
