/*
 * Mesh AP settings that Gson maps to snake_case keys and getArgsArray flattens into a positional
 * list.
 */
package com.velvatec.portal.service.local.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeshApParams {
  @SerializedName("mesh_id")
  public String MeshApId;

  @SerializedName("mesh_password")
  public String MeshApPassword;

  @SerializedName("mesh_2g_ch")
  public String MeshAp2GChannel;

  @SerializedName("mesh_5g_ch")
  public String MeshAp5GChannel;

  /**
   * Order is fixed as id, password, 2G channel, 5G channel; null fields stay as null entries, and
   * copying into an ArrayList makes the list resizable.
   */
  public List<String> getArgsArray() {
    return new ArrayList<String>(
        Arrays.asList(
            MeshApId,
            MeshApPassword,
            MeshAp2GChannel,
            MeshAp5GChannel
        )
    );
  }
}
