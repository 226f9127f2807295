/*
 * Gson body that pairs a path with the procedure to run on it.
 */
package com.velvatec.libportal.service.local.request;

import com.google.gson.annotations.SerializedName;

public class PathProcedureRequest {

	@SerializedName("path")
	public String path;

	@SerializedName("procedure")
	public String procedure;
}
