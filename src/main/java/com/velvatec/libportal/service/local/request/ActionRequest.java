/*
 * Gson body that holds a single action string under the key action.
 */
package com.velvatec.libportal.service.local.request;

import com.google.gson.annotations.SerializedName;

public class ActionRequest {

	@SerializedName("action")
	public String action;
}
