/*
 * Gson body carrying one string under old_dc_url.
 */
package com.velvatec.portal.service.cloud.request;

public class PutUserDC {
    @com.google.gson.annotations.SerializedName("old_dc_url")
    public String old_dc_url;
}
