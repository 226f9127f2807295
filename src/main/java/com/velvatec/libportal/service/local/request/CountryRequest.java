/*
 * Gson body that carries one country value under the key country.
 */
package com.velvatec.libportal.service.local.request;

import com.google.gson.annotations.SerializedName;

public class CountryRequest {

	@SerializedName("country")
	public String country;
}
