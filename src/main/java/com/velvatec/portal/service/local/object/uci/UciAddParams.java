/*
 * Gson body naming a config and a type, plus generic values that Gson serializes in place.
 */
package com.velvatec.portal.service.local.object.uci;

import com.google.gson.annotations.SerializedName;

public class UciAddParams<TUciSetValues> {

  @SerializedName("config")
  public String Config;

  @SerializedName("type")
  public String Type;

  @SerializedName("values")
  public TUciSetValues Values;

}
