/*
 * Posts JSON requests to the terms-of-service host and returns the reply parsed as a JSON object.
 * Each call picks the staging host when the ConfigurationHelper test-server flag is set, and
 * otherwise the static URL. URL is read at call time, so changing it affects the next request.
 * getTOS sends a request keyed by a unique token with no auth header, while getAuthenticatedTos
 * posts to the user consent path with a bearer token from the authentication model. Both send
 * APP_SERVICE_CODE, which createSdk fills from the manifest.
 */
package com.tallavik.cux.model;

import android.content.Context;
import android.text.TextUtils;

import com.tallavik.android.synapsesdk.ApiRequestHelper;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.UnauthorizedException;
import com.tallavik.android.synapsesdk.UsageException;
import com.tallavik.android.synapsesdk.WSException;
import com.tallavik.cux.utils.ConfigurationHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TosModel {
    /** The production terms host; a setting like CopRequest.URL, so that a run can point it elsewhere. */
    public static String URL = SynapseAuthenticationConfig.TOS_ENDPOINT_PROD;


    public static JSONObject getTOS(Context context, String uniqueToken, String scope) throws WSException, UsageException, UnauthorizedException, IOException {
        JSONObject jData = new JSONObject();
        try {
            // Sends the service code as a string with a leading zero: code 12 becomes "012", and
            // an unset code of 0 becomes "00".
            jData.put("service_code", "0" + Integer.toString(
                    SynapseAuthenticationConfig.APP_SERVICE_CODE));
            jData.put("unique_token", uniqueToken);
            jData.put("tos_content_type", "text/html");
            // A null or empty scope leaves the key out of the body.
            if(!TextUtils.isEmpty(scope)) {
                jData.put("scope", scope);
            }
        } catch (JSONException e) {
            // A JSONException here is only logged, so the request still goes out with whatever
            // fields were already set.
            e.printStackTrace();
        }

        boolean isStaging = ConfigurationHelper.getInstance(context).getBoolean(ConfigurationHelper
                .KEY_BOOLEAN_USE_TEST_SERVER);
        String rootUrl = isStaging
                ? SynapseAuthenticationConfig.TOS_ENDPOINT_STAGING
                : URL;
        final String url = rootUrl + "/tos";

        String responseString = ApiRequestHelper.rawPostRawUrl(url, 200, jData, null);
        // A reply that is not a JSON object is rethrown as a WSException with code 500 carrying
        // the raw text, so callers get the same exception type for a bad body.
        try {
            return new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new WSException(500, responseString);
        }
    }

    public static JSONObject getAuthenticatedTos(Context context) throws WSException,
            UsageException, UnauthorizedException, IOException, InvalidRefreshTokenException,
            ServerErrorException, NotLoggedInException {
        JSONObject jData = new JSONObject();
        try {
            jData.put("service_code", "0" + Integer.toString(SynapseAuthenticationConfig.APP_SERVICE_CODE));
            jData.put("tos_content_type", "application/json");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // The token is fetched before the request is built, so if getting it throws, no request is
        // sent.
        headers.put("Authorization", "Bearer " + ModelCache.getInstance(context).getAuthenticationModel().refreshAndGetAccessToken());

        boolean isStaging = ConfigurationHelper.getInstance(context).getBoolean(ConfigurationHelper
                .KEY_BOOLEAN_USE_TEST_SERVER);
        String rootUrl = isStaging
                ? SynapseAuthenticationConfig.TOS_ENDPOINT_STAGING
                : URL;
        final String url = rootUrl + "/user/tos_consent";

        String responseString = ApiRequestHelper.rawPostRawUrl(url, 200, jData, headers);
        try {
            return new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new WSException(500, responseString);
        }
    }
}
