/*
 * Station-mode values for Gson; callers set ssid and key and may override the psk2 encryption
 * default.
 */
package com.velvatec.portal.service.local.object.uci;

import com.google.gson.annotations.SerializedName;

public class UciSetStaModeValues {

  /**
   * Private defaults are still serialized, so every instance sends these fixed device, network,
   * mode, extap and disabled values.
   */
  @SerializedName("device")
  private String Device = "wifi0";

  @SerializedName("network")
  private String Network = "lan";

  @SerializedName("mode")
  private String Mode = "sta";

  @SerializedName("ssid")
  public String Ssid;

  @SerializedName("encryption")
  public String Encryption = "psk2";

  @SerializedName("key")
  public String Password;

  @SerializedName("extap")
  private String ExtAp = "1";

  @SerializedName("disabled")
  private String Disabled = "0";

}
