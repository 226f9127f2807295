/*
 * Queries the OAuth /tokeninfo endpoint about an access token. The constructor builds a GET
 * request that carries the token as access_token. Execute sends it and wraps the body in
 * SSIAccessTokenInfoResponse. getRequest lets callers send the request themselves, as
 * SSILoginRequest does.
 */
package com.tallavik.android.synapsesdk.cop;

import android.net.Uri;

import com.tallavik.android.synapsesdk.HttpUtility;
import com.tallavik.android.synapsesdk.Logger;

import okhttp3.Request;

public class SSIAccesTokenInfoRequest  extends OAuthRequest {

    private Request request;
    private SSIAccessTokenInfoResponse response;
    public Request getRequest() {
        return request;
    }


    public SSIAccessTokenInfoResponse getResponse() {
        return response;
    }


    public SSIAccesTokenInfoRequest(String accessToken) {
        String urlFinal = URL.concat("/tokeninfo");
        // The Uri builder encodes the token into the access_token query parameter.
        String url = Uri.parse(urlFinal).buildUpon()
                .appendQueryParameter("access_token", accessToken)
                .toString();

        Request.Builder builder = createRequestBuilder()
                .url(url)
                .get();
        request = builder.build();
    }


    /**
     * Any failure, including a transport error, is logged and returns false. If the HTTP call
     * threw, response stays null.
     */
    public boolean Execute() {
        boolean success =false;
        try {
            String responseStr = HttpUtility.getInstance().getStringResponse(request);
            response = new SSIAccessTokenInfoResponse(responseStr);
            success = response.IsSucces();
        } catch (Exception exception) {
            Logger.e("LoginRequest", "Execute failed", exception);
        }

        return success;
    }
}
