/*
 * Gson body with a single action string under the key action.
 */
package com.velvatec.portal.service.local.object;

import com.google.gson.annotations.SerializedName;

public class WlanApStateControlParams {

  @SerializedName("action")
  public String Action;

}
