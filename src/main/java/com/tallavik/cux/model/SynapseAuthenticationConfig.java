/*
 * Reads the app's manifest meta-data into static credential fields and fails fast if any required
 * entry is missing. It then creates the SDK instance, using staging or production hosts chosen by
 * the debug flag. In the code shown, only createSdk writes the static APP_ fields, and other
 * classes read them, so createSdk must run before any code that depends on them, such as the terms
 * requests. getUserAgent builds the user-agent string passed to the SDK and can also be called on
 * its own.
 */
package com.tallavik.cux.model;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.AuthenticatorType;
import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.cux.utils.Constants;

/**
 * Synapse Authentication Config holder
 * This will configure SynapseSDK with the endpoints and App Ids
 */
public class SynapseAuthenticationConfig {
    /**
     * Synapse Endpoints (This is the EC/Emily Endpoint)
     */
    public static final String SYNAPSE_TEST_ENDPOINT = "https://ec-staging.tallavik.com";
    public static final String SYNAPSE_PROD_ENDPOINT = "https://ec.razer.com";
    public static final String OAUTH_TEST_ENDPOINT = "https://oauth2-staging.razerapi.com";
    public static final String OAUTH_PROD_ENDPOINT = "https://oauth2.razer.com";
    public static final String EMAIL_PREF_ENDPOINT_STAGING = "https://emailpreference-staging.razerapi.com";
    public static final String EMAIL_PREF_ENDPOINT_PROD = "https://emailpreference.razerapi.com";
    public static final String TOS_ENDPOINT_STAGING = "https://tos-staging.razerapi.com";
    public static final String TOS_ENDPOINT_PROD = "https://tos.razerapi.com";

    /**
     * These hold the same hosts as SYNAPSE_TEST_ENDPOINT and SYNAPSE_PROD_ENDPOINT.
     */
    public static final String RAZER_ID_CHECK_STAGING = "https://ec-staging.tallavik.com";
    public static final String RAZER_ID_CHECK_PROD = "https://ec.razer.com";
    public static final String RAZER_ID_UTILS_STAGING ="https://utils-staging.razerapi.com";
    public static final String RAZER_ID_UTILS_PROD ="https://utils.razerapi.com";

    public static final String PUBSUB_STAGING = "https://pubsub-api-staging.razersynapse.com";
    public static final String PUBSUB_PROD = "https://pubsub-api.razersynapse.com";
    static String PUBSUB_DOMAIN = "pubsub.razersynapse.com";
    /**
     * Built once, when the class initialises, from whatever PUBSUB_DOMAIN holds at that moment.
     * Assigning PUBSUB_DOMAIN later does not change this string.
     */
    public static String ENDPOINT_PUB_SUB_TEMPORARY = "wss://" + (PUBSUB_DOMAIN) + "/ws";

    /**
     * Synapse APP Credentials
     */
    public static String APP_CLIENT_NAME;
    public static String APP_CLIENT_ID;
    public static int APP_SERVICE_CODE;
    public static String APP_SCOPE;

    /**
     * Manifest meta-data keys
     */
    public static final String KEY_SERVICE_CODE = "synapse_service_code";
    public static final String KEY_PROJECT_NAME = "synapse_project_name";
    public static final String KEY_APP_ID = "synapse_app_id";
    public static final String KEY_SCOPES = "synapse_scopes";

    private static final String TAG = "Synapse";
    private static final String EXCEPTION_EMILY_CONFIG_MISSING_SERVICE_CODE = "Manifest missing Synapse Service Code.";
    private static final String EXCEPTION_EMILY_CONFIG_MISSING_PROJECT_NAME = "Manifest missing Synapse Project Name.";
    private static final String EXCEPTION_EMILY_CONFIG_MISSING_APP_ID = "Manifest missing Synapse App Id.";
    private static final String EXCEPTION_EMILY_CONFIG_MISSING_SCOPES = "Manifest missing Synapse Scopes.";

    /**
     * Create Synapse instance
     *
     * @return Synapse Instance
     */
    public static SynapseSDK createSdk(Context context, boolean debug) {
        // Load the service code, project name and app id from manifest
        // manifest should contain meta-data in application tag
        final Application app = (Application) context.getApplicationContext();
        String name = null;
        try {
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = ai.metaData;
            // -1 is the sentinel value that the check below treats as a missing service code.
            SynapseAuthenticationConfig.APP_SERVICE_CODE = bundle.getInt(KEY_SERVICE_CODE, -1);
            name = bundle.getString(KEY_PROJECT_NAME, null);
            SynapseAuthenticationConfig.APP_CLIENT_ID = bundle.getString(KEY_APP_ID, null);
            SynapseAuthenticationConfig.APP_SCOPE = bundle.getString(KEY_SCOPES, null);
            // The client name and the local name both come from the project-name key, so they hold
            // the same value.
            SynapseAuthenticationConfig.APP_CLIENT_NAME = bundle
                    .getString(KEY_PROJECT_NAME, null);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            // A manifest with no meta-data leaves ai.metaData null, so the first read throws and
            // lands here. name then stays null, so one of the checks below throws, at the latest
            // the project-name check.
            Logger.d(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // Fail fast when required meta-data is missing
        if (SynapseAuthenticationConfig.APP_SERVICE_CODE == -1)
            throw new RuntimeException(EXCEPTION_EMILY_CONFIG_MISSING_SERVICE_CODE);
        if (name == null) throw new RuntimeException(EXCEPTION_EMILY_CONFIG_MISSING_PROJECT_NAME);
        if (APP_CLIENT_ID == null) throw new RuntimeException(EXCEPTION_EMILY_CONFIG_MISSING_APP_ID);
        if (APP_SCOPE == null) throw new RuntimeException(EXCEPTION_EMILY_CONFIG_MISSING_SCOPES);

        String[] scopes = {};
        if (APP_SCOPE != null) {
            // Splits on commas without trimming: "profile,email" gives two scopes, while "profile,
            // email" gives a second scope of " email".
            scopes = APP_SCOPE.split(",");
        }

        // When debug is true, both services use the staging hosts; when false, both use the
        // production hosts.
        String emilyEndpoint = debug
                ? SynapseAuthenticationConfig.SYNAPSE_TEST_ENDPOINT
                : SynapseAuthenticationConfig.SYNAPSE_PROD_ENDPOINT;
        String oauthEndpoint = debug
                ? SynapseAuthenticationConfig.OAUTH_TEST_ENDPOINT
                : SynapseAuthenticationConfig.OAUTH_PROD_ENDPOINT;
        Log.d(TAG, "Using emily endpoint: " + emilyEndpoint);
        Log.d(TAG, "Using oauth endpoint: " + oauthEndpoint, new Throwable());

        String finalUserAgent = getUserAgent(context);

        // The service code, project name, client id and scopes passed here are the manifest values
        // checked above.
        SynapseSDK synapseSDK = SynapseSDK.createInstance(
                context,
                SynapseAuthenticationConfig.APP_SERVICE_CODE,
                name,
                emilyEndpoint,
                oauthEndpoint,
                finalUserAgent,
                SynapseAuthenticationConfig.APP_CLIENT_ID,
                scopes,
                AuthenticatorType.NONE, 7);
        synapseSDK.enableLog(true);

        return synapseSDK;
    }

    /**
     * Concatenates a fixed product token and the build number, the OS release, the device model
     * and the build id, then repeats the token and build number followed by the package name.
     * Example: build number 42, release 13, model M1, build id AB1 and package com.example.app
     * give "<token>/42 (Linux; Android 13; M1 Build/AB1) <token>/42 (pkg:com.example.app)".
     */
    public static String getUserAgent(Context context) {
        StringBuffer sRazerMobileKitToken = new StringBuffer();
        sRazerMobileKitToken.append("RazerAndroidMK");
        sRazerMobileKitToken.append("/");
        sRazerMobileKitToken.append(Constants.JENKINS_BUILD_NUMBER);
        sRazerMobileKitToken.append(" ");
        sRazerMobileKitToken.append("(Linux; Android");
        sRazerMobileKitToken.append(" ");
        sRazerMobileKitToken.append(Build.VERSION.RELEASE);
        sRazerMobileKitToken.append(";");
        sRazerMobileKitToken.append(" ");
        sRazerMobileKitToken.append(Build.MODEL);
        sRazerMobileKitToken.append(" ");
        sRazerMobileKitToken.append("Build/");
        sRazerMobileKitToken.append(Build.ID);
        sRazerMobileKitToken.append(")");
        sRazerMobileKitToken.append(" ");
        sRazerMobileKitToken.append("RazerAndroidMK");
        sRazerMobileKitToken.append("/");
        sRazerMobileKitToken.append(Constants.JENKINS_BUILD_NUMBER);
        sRazerMobileKitToken.append(" ");
        sRazerMobileKitToken.append("(");
        sRazerMobileKitToken.append("pkg:");
        sRazerMobileKitToken.append(context.getPackageName());
        sRazerMobileKitToken.append(")");
        String finalUserAgent = sRazerMobileKitToken.toString();
        return finalUserAgent;
    }
}
