package com.velvatec.portal.data;

/**
 * The radio band of an access point, as the cloud names it ("2.4G", "5G").
 */
public enum WifiBand {
    WIFI_BAND_24G("2.4G"),
    WIFI_BAND_5G("5G"),
    WIFI_BAND_UNDEFINED("");

    private final String mName;

    WifiBand(String name) {
        mName = name;
    }

    /**
     * Any other text, or null, gives WIFI_BAND_UNDEFINED.
     */
    public static WifiBand create(String band) {
        for (WifiBand value : values()) {
            if (value != WIFI_BAND_UNDEFINED && value.mName.equalsIgnoreCase(band)) {
                return value;
            }
        }
        return WIFI_BAND_UNDEFINED;
    }

    public String asString() {
        return mName;
    }
}
