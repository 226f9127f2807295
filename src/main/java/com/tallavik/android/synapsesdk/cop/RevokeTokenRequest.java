/*
 * Revokes an OAuth refresh token by calling the /revoke endpoint with the token as a query
 * parameter. The constructor builds the OkHttp request once. Execute sends it through the shared
 * HttpUtility, parses the reply into RevokeTokenResponse and returns that object's success flag.
 */
package com.tallavik.android.synapsesdk.cop;

import android.net.Uri;

import com.tallavik.android.synapsesdk.HttpUtility;
import com.tallavik.android.synapsesdk.Logger;

import okhttp3.Request;

public class RevokeTokenRequest extends OAuthRequest
{
    private static final String TAG = RevokeTokenRequest.class.getSimpleName();

    Request request = null;
    RevokeTokenResponse m_response = new RevokeTokenResponse();

    /**
     * The Uri builder URL-encodes the refresh token into the refresh_token query parameter.
     */
    public RevokeTokenRequest(Token token) {
        String urlFinal = URL.concat("/revoke");
        String url = Uri.parse(urlFinal).buildUpon()
                .appendQueryParameter("refresh_token", token.refreshToken)
                .build().toString();

        Request.Builder builder = createRequestBuilder()
                                        .url(url)
                                        .get();
        request = builder.build();
    }

    public boolean Execute()
    {
        try {
            String response = HttpUtility.getInstance().getStringResponse(request);
            m_response.Parse(response);
            // On failure the raw body is stored as the error, so callers can read the server's
            // text.
            if (!m_response.IsSuccess()) {
                m_response.SetError(response);
            }
        }
        catch (Exception exception)
        {
            Logger.e(TAG, "Execute failed", exception);
        }

        // If the call threw, the result still comes from the response object's state rather than
        // from a local flag.
        return m_response.IsSuccess();
    }
}
