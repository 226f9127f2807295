/*
 * Mesh id and password for Gson; getArgsArray returns them as a resizable two-item list in that
 * order, keeping nulls as entries.
 */
package com.velvatec.portal.service.local.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeshPortalParams {
  @SerializedName("mesh_id")
  public String MeshPortalId;

  @SerializedName("mesh_password")
  public String MeshPortalPassword;

  public List<String> getArgsArray() {
    return new ArrayList<String>(
        Arrays.asList(
            MeshPortalId,
            MeshPortalPassword
        )
    );
  }
}
