/*
 * Links a third-party sign-in to an account by POSTing JSON to /thirdparty_link. The constructor
 * builds the body from the link key, token, uuid and client id, fixed values link "1" and jwt "0",
 * and an optional otp_token. Execute sends it, wraps the reply in SSILoginResponse and turns a
 * reported error into a WSException.
 */
package com.tallavik.android.synapsesdk.cop;

import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.synapsesdk.HttpUtility;
import com.tallavik.android.synapsesdk.WSException;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SSILinkRequest extends OAuthRequest {
    /**
     * Content type of the JSON body, declared as UTF-8.
     */
    MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private SSILoginResponse response;
    private Request request;

    public SSILoginResponse getResponse() {
        return response;
    }

    public SSILinkRequest(String linkKey,String accessToken,String uuid,String clientID, String totp) {
        // Each put sits in its own try block, so a failure on one key is printed and the remaining
        // keys are still added.
        JSONObject job  = new JSONObject();

        try {
            job.put("link_key", linkKey);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            job.put("token", accessToken);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            job.put("uuid", uuid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            job.put("client_id", clientID);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            job.put("link",  "1");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            job.put("jwt",  "0");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            // otp_token is left out of the body when the code is null or empty.
            if (!TextUtils.isEmpty(totp)) {
                job.put("otp_token", totp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String urlFinal = URL.concat("/thirdparty_link");

        String url = urlFinal;
        Log.d("razerAPI","url:"+url);

        Request.Builder builder = createRequestBuilder()
                .url(url).post(RequestBody.create(JSON, job.toString()));

        request = builder.build();



    }

    /**
     * Transport errors come out as IOException from the HTTP call. After parsing, a non-null error
     * becomes WSException code 1 carrying errorType, and any other exception becomes WSException
     * "Unknown error". Otherwise the method returns the response's success flag.
     */
    public boolean Execute() throws IOException, WSException
    {
        String responseStr = HttpUtility.getInstance().getStringResponse(request);
        response = new SSILoginResponse(responseStr);

        boolean result = false;
        try {
            if(response.error != null){
                throw new WSException(1, response.errorType);
            }
            result = response.IsSucces();
        } catch (WSException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new WSException(1,"Unknown error");
        }

        return result;
    }



}
