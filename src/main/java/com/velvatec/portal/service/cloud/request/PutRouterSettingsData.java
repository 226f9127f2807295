/*
 * Boxed Boolean, so upgrade_auto can stay unset as null.
 */
package com.velvatec.portal.service.cloud.request;

public class PutRouterSettingsData {
    @com.google.gson.annotations.SerializedName("upgrade_auto")
    public Boolean upgrade_auto;
}
