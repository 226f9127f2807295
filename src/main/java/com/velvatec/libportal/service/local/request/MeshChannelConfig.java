/*
 * Mesh ID, password and 2.4 GHz and 5 GHz channel settings, which Gson can serialize or asList can
 * flatten.
 */
package com.velvatec.libportal.service.local.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeshChannelConfig {

	@SerializedName("mesh_id")
	public String meshId;

	@SerializedName("mesh_password")
	public String meshPassword;

	@SerializedName("mesh_2g_ch")
	public String mesh2gChannel;

	@SerializedName("mesh_5g_ch")
	public String mesh5gChannel;

	/**
	 * The order is fixed as ID, password, 2G channel, 5G channel; null fields stay as null
	 * entries, and the returned list can be resized.
	 */
	public List<String> asList() {
		return new ArrayList<>(Arrays.asList(this.meshId, this.meshPassword, this.mesh2gChannel, this.mesh5gChannel));
	}
}
