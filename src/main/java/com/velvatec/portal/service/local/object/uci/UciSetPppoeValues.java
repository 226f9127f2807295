/*
 * Values object for PPPoE credentials.
 */
package com.velvatec.portal.service.local.object.uci;

import com.google.gson.annotations.SerializedName;

public class UciSetPppoeValues {

  @SerializedName("password")
  public String Password;

  @SerializedName("service")
  public String ServiceName;

  @SerializedName("username")
  public String UserName;

  /**
   * Private with a fixed default that Gson still writes, so every instance sends proto pppoe
   * beside the three public fields.
   */
  @SerializedName("proto")
  private String Protocol = "pppoe";

}
