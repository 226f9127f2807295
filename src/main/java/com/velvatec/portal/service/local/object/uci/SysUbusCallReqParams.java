/*
 * Gson body with path and procedure plus a generic parameters value, so one class carries any
 * payload type.
 */
package com.velvatec.portal.service.local.object.uci;

import com.google.gson.annotations.SerializedName;

public class SysUbusCallReqParams<TUbusParams> {
  @SerializedName("path")
  public String Path;

  @SerializedName("procedure")
  public String Procedure;

  @SerializedName("parameters")
  public TUbusParams Parameters;
}
