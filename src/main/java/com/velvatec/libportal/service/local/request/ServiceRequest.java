/*
 * Gson body that names one service under the key service.
 */
package com.velvatec.libportal.service.local.request;

import com.google.gson.annotations.SerializedName;

public class ServiceRequest {

	@SerializedName("service")
	public String service;
}
