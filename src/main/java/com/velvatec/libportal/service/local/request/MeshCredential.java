/*
 * Mesh ID and password pair, which Gson can serialize or asList can flatten.
 */
package com.velvatec.libportal.service.local.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeshCredential {

	@SerializedName("mesh_id")
	public String meshId;

	@SerializedName("mesh_password")
	public String meshPassword;

	/**
	 * Returns a fresh, resizable list of ID then password, with any null field kept as a null
	 * entry.
	 */
	public List<String> asList() {
		return new ArrayList<>(Arrays.asList(this.meshId, this.meshPassword));
	}
}
