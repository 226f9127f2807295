/*
 * Gson data holder for a box's state: its serial and version strings, signature versions and
 * update time, and QoS settings. The QoS settings include bandwidth, an overall priority and
 * per-app priorities. Identity and signature fields can only be read after construction, while the
 * QoS fields have setters so callers can change them on an instance. toString prints every field
 * for logging.
 */
package com.velvatec.portal.lionic.item;

import android.arch.persistence.room.Ignore;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemBox {
    /**
     * Has no SerializedName, so Gson maps the keys "ssn" and "version" by the field names.
     */
    private String ssn;
    private String version;
    @SerializedName("avc_sig_ver")
    private String avcSigVer;
    @SerializedName("dm_sig_ver")
    private String dmSigVer;
    @SerializedName("sig_updated_at")
    private Long sigUpdatedAt;
    @SerializedName("qos_enable")
    private Boolean qosEnable;
    @SerializedName("qos_gaming_mode")
    private Boolean qosGamingMode;
    @SerializedName("qos_download_speed")
    private Integer qosDownloadSpeed;
    @SerializedName("qos_upload_speed")
    private Integer qosUploadSpeed;
    @SerializedName("qos_priority")
    private ItemPriority qosPriority;
    @SerializedName("qos_app_priority")
    private List<ItemAppPriority> qosAppPriority;

    /**
     * Sets only ssn and leaves every other field null until a setter fills it.
     */
    @Ignore
    public ItemBox(String ssn) {
        this.ssn = ssn;
    }

    /**
     * Stores the list reference as given, so later changes made through the caller's list show up
     * in this box.
     */
    public ItemBox(String ssn, String version, String avcSigVer, String dmSigVer, Long sigUpdatedAt,
                   Boolean qosEnable, Boolean qosGamingMode, Integer qosDownloadSpeed, Integer qosUploadSpeed,
                   ItemPriority qosPriority, List<ItemAppPriority> qosAppPriority) {
        this.ssn = ssn;
        this.version = version;
        this.avcSigVer = avcSigVer;
        this.dmSigVer = dmSigVer;
        this.sigUpdatedAt = sigUpdatedAt;
        this.qosEnable = qosEnable;
        this.qosGamingMode = qosGamingMode;
        this.qosDownloadSpeed = qosDownloadSpeed;
        this.qosUploadSpeed = qosUploadSpeed;
        this.qosPriority = qosPriority;
        this.qosAppPriority = qosAppPriority;
    }

    public String getSsn() {

        return ssn;
    }

    public String getVersion() {
        return version;
    }

    public String getAvcSigVer() {
        return avcSigVer;
    }

    public String getDmSigVer() {
        return dmSigVer;
    }

    public Long getSigUpdatedAt() {
        return sigUpdatedAt;
    }

    public Boolean getQosEnable() {
        return qosEnable;
    }

    public void setQosEnable(Boolean qosEnable) {
        this.qosEnable = qosEnable;
    }

    public Boolean getQosGamingMode() {
        return qosGamingMode;
    }

    public void setQosGamingMode(Boolean qosGamingMode) {
        this.qosGamingMode = qosGamingMode;
    }

    public Integer getQosDownloadSpeed() {
        return qosDownloadSpeed;
    }

    public void setQosDownloadSpeed(Integer qosDownloadSpeed) {
        this.qosDownloadSpeed = qosDownloadSpeed;
    }

    public Integer getQosUploadSpeed() {
        return qosUploadSpeed;
    }

    public void setQosUploadSpeed(Integer qosUploadSpeed) {
        this.qosUploadSpeed = qosUploadSpeed;
    }

    public ItemPriority getQosPriority() {
        return qosPriority;
    }

    public void setQosPriority(ItemPriority qosPriority) {
        this.qosPriority = qosPriority;
    }

    public List<ItemAppPriority> getQosAppPriority() {
        return qosAppPriority;
    }

    public void setQosAppPriority(List<ItemAppPriority> qosAppPriority) {
        this.qosAppPriority = qosAppPriority;
    }

    @Override
    public String toString() {
        // The priority and the app-priority list are printed without labels, using their own
        // toString.
        return "ItemBox[ssn = " + ssn + ",  version = " + version
                + ",  avcSigVer = " + avcSigVer + ",  dmSigVer = " + dmSigVer
                + ", sigUpdatedAt = " + sigUpdatedAt
                + ", qosEnable = " + qosEnable + ", qosGamingMode = " + qosGamingMode
                + ", qosDownloadSpeed = " + qosDownloadSpeed + ", qosUploadSpeed = " + qosUploadSpeed + ", "
                + qosPriority + "," + qosAppPriority + "]";
    }
}
