package com.velvatec.portal.data;

/**
 * The cloud service hosts, chosen by the "SETTINGS_HOST" index (Config.getServiceUrl). The system property
 * "portal.service.url", when set, is the base URL whatever index is stored, so that a run can point the app at a
 * service on this machine, also after the app's own clearing of its settings.
 */
public class ServiceHost {
    public static final int DEVELOPMENT = 0;
    public static final int STAGING = 1;
    public static final int PRODUCTION = 2;

    public static final String PROPERTY_LOCAL_URL = "portal.service.url";

    private static final String[] URLS = {
            "https://dev-cloud.service.example",
            "https://cloud-staging.service.example",
            "https://cloud.service.example",
    };

    private final int mIndex;

    private ServiceHost(int index) {
        mIndex = index;
    }

    /**
     * An unknown index gives PRODUCTION.
     */
    public static ServiceHost create(int index) {
        return new ServiceHost(index >= DEVELOPMENT && index <= PRODUCTION ? index : PRODUCTION);
    }

    /**
     * The base URL with its scheme and no trailing slash.
     */
    public String asString() {
        return System.getProperty(PROPERTY_LOCAL_URL, URLS[mIndex]);
    }
}
