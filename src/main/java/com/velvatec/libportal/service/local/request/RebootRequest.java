/*
 * Gson body that gives the reboot delay as an integer, which is zero unless set.
 */
package com.velvatec.libportal.service.local.request;

import com.google.gson.annotations.SerializedName;

public class RebootRequest {

	@SerializedName("reboot_delay")
	public int rebootDelay;
}
