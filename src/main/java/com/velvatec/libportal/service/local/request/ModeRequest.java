/*
 * Gson body that gives a mode name plus its string arguments as a list.
 */
package com.velvatec.libportal.service.local.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModeRequest {

	@SerializedName("mode")
	public String mode;

	@SerializedName("args")
	public List<String> args;
}
