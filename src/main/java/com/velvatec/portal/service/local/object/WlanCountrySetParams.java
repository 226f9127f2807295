/*
 * Gson body with a single country string under the key country.
 */
package com.velvatec.portal.service.local.object;

import com.google.gson.annotations.SerializedName;

public class WlanCountrySetParams {

  @SerializedName("country")
  public String Country;

}
