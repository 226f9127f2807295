/*
 * Gson body with a manager ID and a list of PutApReqNetwork entries under networks.
 */
package com.velvatec.portal.service.cloud.request;

import java.util.List;

public class PutApReq {

    @com.google.gson.annotations.SerializedName("managerid")
    public String ManagerId;

    @com.google.gson.annotations.SerializedName("networks")
    public List<PutApReqNetwork> Networks;
}
