/*
 * Gson body with only path and procedure; the generic SysUbusCallReqParams adds a parameters
 * field.
 */
package com.velvatec.portal.service.local.object;

import com.google.gson.annotations.SerializedName;

public class SysUbusCallReqParamsSimple {
  @SerializedName("path")
  public String Path;

  @SerializedName("procedure")
  public String Procedure;
}
