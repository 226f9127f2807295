/*
 * Signs in through a third-party provider, and separately submits terms-of-service consent. The
 * four-argument constructor builds a GET to /thirdparty_callback with token, provider and client
 * id; the three-argument one posts session, read and consent tokens as JSON to /thirdparty_tos.
 * Execute sends whichever request was built and turns the reply into exceptions for a missing
 * email, required terms or a required second factor. When the reply's exists flag is false but it
 * holds an access token, Execute looks up the uuid through token info and trades it via
 * TokenRequest for a token stored on the response.
 */
package com.tallavik.android.synapsesdk.cop;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tallavik.android.synapsesdk.HttpUtility;
import com.tallavik.android.synapsesdk.InvalidAccessTokenException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.Requires2FaException;
import com.tallavik.android.synapsesdk.RequiresTOSException;
import com.tallavik.android.synapsesdk.ServerUtility;
import com.tallavik.android.synapsesdk.UnableToExtactEmail;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SSILoginRequest extends OAuthRequest {
    protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
private String mUrl = "/7/thirdparty_callback";
private Request request;
    private SSILoginResponse response;

    /**
     * Consent submission with jwt "0". All puts share one try block, so if one throws, the keys
     * after it are skipped.
     */
    public SSILoginRequest(String session_token, String read_token, String finalToken) {
        String urlFinal = URL.concat("/thirdparty_tos");

        JSONObject job = new JSONObject();
        try {
            job.put("session_token", session_token);
            job.put("read_token",read_token);
            job.put("consent_token",finalToken);
            job.put("jwt", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request.Builder builder = createRequestBuilder().url(urlFinal);
        builder.post(RequestBody.create(MEDIA_TYPE_JSON, job.toString()));
        request = builder.build();

    }

    public SSILoginResponse getResponse() {
        return response;
    }



    /**
     * Query values are URL-encoded. The machine fingerprint and the device nickname are added
     * together, and only when the fingerprint is non-empty.
     */
    public SSILoginRequest(String accessToken, String provider, String clientID, @Nullable String machine_fingerprint) {
        String urlFinal = URL.concat("/thirdparty_callback");
        Uri.Builder urlBuilder = Uri.parse(urlFinal).buildUpon()
                .appendQueryParameter("token", accessToken)
                .appendQueryParameter("provider", provider)
                .appendQueryParameter("client_id", clientID);
        if (!TextUtils.isEmpty(machine_fingerprint)) {
            urlBuilder.appendQueryParameter("machine_fingerprint", machine_fingerprint);
            urlBuilder.appendQueryParameter("nickname", getDeviceName());
        }
        String url = urlBuilder.build().toString();

        Request.Builder builder = createRequestBuilder()
                .url(url).get();
        request = builder.build();


    }

    public boolean Execute() throws IOException, InvalidAccessTokenException, Requires2FaException, RequiresTOSException, UnableToExtactEmail
    {
        String responseStr = HttpUtility.getInstance().getStringResponse(request);

        // Checked on the raw text before parsing, so this condition wins over every other outcome.
        if (responseStr != null && responseStr.contains("Unable to retrieve email from the provider")) {
            throw new UnableToExtactEmail(responseStr);
        }


        response = new SSILoginResponse(responseStr);
        // The checks run in order: terms of service, then second factor (methodType set), then the
        // existence handling. A reply that needs both terms and a second factor raises
        // RequiresTOSException.
        boolean tosRequired = !TextUtils.isEmpty(response.tos_session_token);
        if (tosRequired) {
            throw new RequiresTOSException(responseStr);
        }
        if (response.methodType != null) {
            throw new Requires2FaException(response);
        }

        // When exists is true the method returns true with the response as parsed. When it is
        // false and there is no access token, it returns false.
        if (!response.exists) {
            if (response.access_token != null) {
                // The token-info request is sent directly through getRequest instead of its
                // Execute. Transport errors therefore propagate as IOException, and parse failures
                // show up as a null uuid.
                SSIAccesTokenInfoRequest getTokenInfo = new SSIAccesTokenInfoRequest(response.access_token);
                String rawTokenInfoResponse = HttpUtility.getInstance().getStringResponse(getTokenInfo.getRequest());
                SSIAccessTokenInfoResponse tokenResponse = new SSIAccessTokenInfoResponse(rawTokenInfoResponse);
                if (tokenResponse.uuid == null) {
                    throw new InvalidAccessTokenException();
                }
                response.razer_id = tokenResponse.uuid;

                TokenRequest request = null;
                try {
                    // The uuid, now in razer_id, and the access token are exchanged for a token
                    // using form headers. An InvalidTokenException from construction is rethrown
                    // as InvalidAccessTokenException with the same message.
                    request = new TokenRequest(response.razer_id, response.access_token, ServerUtility.getFormHeaders());
                } catch (InvalidTokenException e) {
                    e.printStackTrace();
                    throw new InvalidAccessTokenException(e.getMessage());
                }

                // A failed exchange reports the server's error text.
                if (!request.Execute()) {
                    throw new InvalidAccessTokenException(request.GetResponse().GetError());
                }
                Token t = request.GetResponse().GetToken();
                // refresh_token receives the whole token's getJsonString output, not a single
                // field.
                response.refresh_token = t.getJsonString();
            }
            else {
                // Login failed
                return false;
            }
        }

        return true;
    }


}
