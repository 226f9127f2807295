/*
 * Mesh summary holding a node count, a topology string and a list of per-node MeshQualityMA
 * entries, all mapped by Gson.
 */
package com.velvatec.portal.service.cloud.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MeshQualityData {
    @SerializedName("num_of_nodes")
    public int Num_of_Nodes;
    @SerializedName("topology")
    public String Topology;
    @SerializedName("ma_list")
    public List<MeshQualityMA> ma_list;
}
