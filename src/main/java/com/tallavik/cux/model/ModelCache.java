/*
 * Process-wide holder for the authentication model. It rebuilds the model whenever the test-server
 * configuration flag flips, so the model's staging setting always matches the current
 * configuration.
 */
package com.tallavik.cux.model;

import android.content.Context;

import com.tallavik.cux.utils.ConfigurationHelper;

public class ModelCache {
    private static final long TOAST_INTERVAL_DELAY_MS = 5000;
    private static long sLastToastTime = 0;

    private Context applicationContext;

    private static volatile ModelCache instance;

    private SynapseAuthenticationModel authenticationModel;

    private ModelCache(Context applicationContext) {
        this.applicationContext = applicationContext.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field creates the instance once under the class lock.
     * Later calls skip the lock and ignore their context argument.
     */
    public static ModelCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ModelCache.class) {
                if (instance == null) {
                    instance = new ModelCache(context);
                }
            }
        }
        return instance;
    }

    public synchronized SynapseAuthenticationModel getAuthenticationModel() {
        boolean isStaging = ConfigurationHelper.getInstance(applicationContext).getBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER);
        if (authenticationModel == null) {
            authenticationModel = new SynapseAuthenticationModel(applicationContext, isStaging);
        } else if (isStaging != authenticationModel.isStaging()) {
            authenticationModel = new SynapseAuthenticationModel(applicationContext, isStaging);
        }
        return authenticationModel;
    }
}
