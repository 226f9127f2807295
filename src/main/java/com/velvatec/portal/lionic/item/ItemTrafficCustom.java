/*
 * Traffic sample with a display name attached. It copies every rate from an existing ItemTraffic,
 * counts two samples as equal when their app ids match, and sorts busiest first by total rate.
 */
package com.velvatec.portal.lionic.item;

import android.support.annotation.NonNull;

public class ItemTrafficCustom extends ItemTraffic implements Comparable<ItemTrafficCustom> {

    private String name;

    public ItemTrafficCustom(String name, ItemTraffic itemTraffic) {
        // Reads idle as a field because ItemTraffic offers a getter but this constructor uses the
        // package-private field directly.
        super(itemTraffic.getAppId(), itemTraffic.getDlkbps(), itemTraffic.getUlkbps(),
                itemTraffic.idle);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality looks only at appId, so two samples of the same app with different rates or
        // names are equal.
        return obj instanceof ItemTrafficCustom && ((ItemTrafficCustom) obj).getAppId() == appId;
    }

    @Override
    public int hashCode() {
        // Derived from appId alone, which keeps it consistent with equals.
        return String.valueOf(appId).hashCode();
    }

    @Override
    public String toString() {
        return "ItemTraffic[" +
                "appId=" + appId +
                ", dlkbps=" + dlkbps +
                ", ulkbps=" + ulkbps +
                ", idle=" + idle +
                ", name = " + name +
                ']';
    }

    @Override
    public int compareTo(@NonNull ItemTrafficCustom compare) {
        // Orders by total rate, highest first: totals 300 and 100 give -1, so 300 sorts earlier.
        // Equal totals give 0 even when the app ids differ.
        return (getTotal() == compare.getTotal()) ? 0 : (getTotal() > compare.getTotal() ? -1 : 1);
    }
}
