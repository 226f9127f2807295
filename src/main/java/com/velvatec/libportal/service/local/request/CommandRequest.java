/*
 * Gson body that carries a command name and its string parameters as a list.
 */
package com.velvatec.libportal.service.local.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommandRequest {

	@SerializedName("command")
	public String command;

	@SerializedName("params")
	public List<String> params;
}
