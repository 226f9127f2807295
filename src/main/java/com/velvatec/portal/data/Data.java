package com.velvatec.portal.data;

/**
 * App-wide data that outlives the pages: the credentials for the routers' SMDS channel.
 */
public class Data {
    private static Data mInstance;

    private SmdsCredentials mCredentials;

    public static synchronized Data getInstance() {
        if (mInstance == null) {
            mInstance = new Data();
        }
        return mInstance;
    }

    public synchronized SmdsCredentials getCredentials() {
        if (mCredentials == null) {
            mCredentials = new SmdsCredentials();
        }
        return mCredentials;
    }

    /**
     * Drops the credentials; the next getCredentials starts from what Config holds (nothing, after clearUserData).
     */
    public synchronized void resetCredentials() {
        mCredentials = null;
    }
}
