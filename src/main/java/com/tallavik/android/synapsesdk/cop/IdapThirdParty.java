/*
 * Fetches third-party OAuth client info as a string by sending a request, built by OAuthRequest,
 * to the "/clientinfo" URL. The query carries client_id, an optional client_secret and optional
 * space-joined scopes.
 */
package com.tallavik.android.synapsesdk.cop;

import android.net.Uri;

import com.tallavik.android.synapsesdk.HttpUtility;

import java.io.IOException;

import okhttp3.Request;

public class IdapThirdParty extends OAuthRequest {
    private static final String TAG = IdapThirdParty.class.getSimpleName();

    public static String getThirdPartyClientInfo(String clientId, String[] scopes, String clientSecret) throws IOException {
        String finalUrl = URL.concat("/clientinfo");

        Uri.Builder parameterizedUriBuilder = Uri.parse(finalUrl).buildUpon();
        // A null secret leaves the parameter out entirely.
        if (clientSecret != null)
            parameterizedUriBuilder.appendQueryParameter("client_secret", clientSecret);

        parameterizedUriBuilder.appendQueryParameter("client_id", clientId);
        if (scopes != null && scopes.length > 0) {
            StringBuffer buf = new StringBuffer();
            // Joins scopes with single spaces and no trailing space, e.g. {"profile","email"}
            // gives "profile email". A null or empty array omits scope.
            for (int ctr = 0; ctr < scopes.length; ctr++) {
                buf.append(scopes[ctr]);
                if (ctr < scopes.length - 1) {
                    buf.append(" ");
                }
            }
            parameterizedUriBuilder.appendQueryParameter("scope", buf.toString());
        }

        String parameterizedUrl = parameterizedUriBuilder.toString();
        Request.Builder builder = OAuthRequest.createRequestBuilder()
                .url(parameterizedUrl);
        return HttpUtility.getInstance().getStringResponse(builder.build());
    }
}
