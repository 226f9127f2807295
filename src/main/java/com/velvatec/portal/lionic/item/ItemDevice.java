/*
 * Room entity and Gson model for a network device keyed by its MAC address. getShowName builds a
 * display label from the nickname, host name, vendor, model or OS, and uses isValid to skip empty
 * or placeholder values. compareTo sorts devices alphabetically by that label. getShowType lets a
 * user-set type override the reported one, and isShowLogo checks the vendor and that type for one
 * brand name.
 */
package com.velvatec.portal.lionic.item;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "ItemDevice")
public class ItemDevice implements Comparable<ItemDevice> {
    /**
     * Primary key and the only NOT NULL column in the table.
     */
    @PrimaryKey
    @NonNull
    private String mac;
    @ColumnInfo(name = "host_name")
    @SerializedName("host_name")
    private String hostName;
    @ColumnInfo(name = "nick_name")
    @SerializedName("nick_name")
    private String nickName;
    private String os;
    private String type;
    @ColumnInfo(name = "customized_type")
    @SerializedName("customized_type")
    private String customizedType;
    /**
     * Nullable in the table, and the getter turns null into 0.
     */
    @ColumnInfo(name = "customized_priority")
    @SerializedName("customized_priority")
    private Integer customizedPriority;
    private String vendor;
    private String model;
    private String ipv4;
    private String iface;
    @ColumnInfo(name = "last_active")
    @SerializedName("last_active")
    private Long lastActive;
    @SerializedName("deleted_at")
    @ColumnInfo(name = "deleted_at")
    private Long deletedAt;
    @ColumnInfo(name = "profile_id")
    @SerializedName("profile_id")
    private String profileId;

    @Ignore
    public ItemDevice(String mac) {
        this.mac = mac;
    }

    @Ignore
    public ItemDevice(String mac, String nickName) {
        this.mac = mac;
        this.nickName = nickName;
    }

    /**
     * Leaves deletedAt null. lastActive is taken as a primitive long, so this constructor never
     * leaves it null.
     */
    public ItemDevice(String mac, String hostName, String nickName, String os, String type,
                      String customizedType, Integer customizedPriority, String vendor, String model,
                      String ipv4, String iface, long lastActive, String profileId) {
        this.mac = mac;
        this.hostName = hostName;
        this.nickName = nickName;
        this.os = os;
        this.type = type;
        this.customizedType = customizedType;
        this.customizedPriority = customizedPriority;
        this.vendor = vendor;
        this.model = model;
        this.ipv4 = ipv4;
        this.iface = iface;
        this.lastActive = lastActive;
        this.profileId = profileId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCustomizedType() {
        return customizedType;
    }

    public void setCustomizedType(String customizedType) {
        this.customizedType = customizedType;
    }

    public Integer getCustomizedPriority() {
        // Never returns null, so an unset priority and a priority of 0 look the same.
        return customizedPriority == null ? 0 : customizedPriority;
    }

    public void setCustomizedPriority(Integer customizedPriority) {
        this.customizedPriority = customizedPriority;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getIpv4() {
        return ipv4;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public String getIface() {
        return iface;
    }

    public void setIface(String iface) {
        this.iface = iface;
    }

    public Long getLastActive() {
        return lastActive;
    }

    public void setLastActive(Long lastActive) {
        this.lastActive = lastActive;
    }

    public Long getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Long deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    /**
     * nickName is checked only for emptiness, so even "unknown" is shown. The host name is skipped
     * when it is "*", starts with "android-" or belongs to an Android OS. Example: an empty
     * nickname, host "android-1234", vendor "Samsung", model "unknown" and os "Android" give
     * "Samsung Android". If nothing is valid, the MAC is returned.
     */
    public String getShowName() {
        if (!TextUtils.isEmpty(nickName)) return nickName;
        else if (isValid(hostName) && !hostName.equals("*") && !hostName.startsWith("android-") && (TextUtils.isEmpty(os) || !os.toLowerCase().equals("android")))
            return hostName;
        else if (isValid(vendor)) {
            if (isValid(model)) return vendor + " " + model;
            else if (isValid(os)) return vendor + " " + os;
            else return vendor + " device";
        } else if (isValid(os)) return os + " device";
        else return mac;
    }

    public String getShowType() {
        // An empty customizedType falls back to the reported type, which may be null.
        return TextUtils.isEmpty(customizedType) ? type : customizedType;
    }

    public boolean isShowLogo() {
        String showType = getShowType();
        // The vendor must equal "razer" ignoring case, while the type only has to contain it.
        return (vendor != null && vendor.toLowerCase().equals("razer"))
                || (showType != null && showType.toLowerCase().contains("razer"));
    }

    private boolean isValid(String value) {
        // Rejects null, empty, and "unknown" or "n/a" in any letter case.
        return !TextUtils.isEmpty(value) && !value.toLowerCase().equals("unknown") && !value.toLowerCase().equals("n/a");
    }

    @Override
    public String toString() {
        return "ItemDevice[mac = " + mac + ", hostName = " + hostName + ", nickName = " + nickName
                + ", os = " + os + ", type = " + type + ", customizedType = " + customizedType
                + ", customizedPriority = " + customizedPriority
                + ", vendor = " + vendor + ", model = " + model + ", ipv4 = " + ipv4
                + ", iface = " + iface + ", lastActive = " + lastActive + ", deletedAt = " + deletedAt + ", profileId = " + profileId + "]";
    }

    @Override
    public int compareTo(@NonNull ItemDevice compare) {
        // String.compareTo compares character codes, so "Zed" sorts before "apple". Two devices
        // with the same label compare as 0 even when their MACs differ.
        return getShowName().compareTo(compare.getShowName());
    }
}
