/*
 * Static addressing values for Gson.
 */
package com.velvatec.portal.service.local.object.uci;

import com.google.gson.annotations.SerializedName;

public class UciSetStaticIpValues {

  @SerializedName("ipaddr")
  public String IpAddress;

  @SerializedName("netmask")
  public String NetMask;

  @SerializedName("gateway")
  public String Gateway;

  @SerializedName("dns")
  public String Dns;

  /**
   * Private and fixed, so every serialized instance sends proto static alongside the four public
   * address fields.
   */
  @SerializedName("proto")
  private String Protocol = "static";

}
