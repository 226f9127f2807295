/*
 * Gson body naming only a config, under the key config.
 */
package com.velvatec.portal.service.local.object.uci;

import com.google.gson.annotations.SerializedName;

public class UciCommitParams {

  @SerializedName("config")
  public String Config;

}
