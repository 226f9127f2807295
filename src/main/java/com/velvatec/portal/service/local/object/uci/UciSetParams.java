/*
 * Gson body addressing one config and section, with generic values written as the values object.
 */
package com.velvatec.portal.service.local.object.uci;

import com.google.gson.annotations.SerializedName;

public class UciSetParams<TUciSetValues> {

  @SerializedName("config")
  public String Config;

  @SerializedName("section")
  public String Section;

  @SerializedName("values")
  public TUciSetValues Values;

}
