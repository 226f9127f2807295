/*
 * Sends a form POST to the native_sso service carrying the user's access token and UUID, with a
 * product ID as client_id, and returns the raw response text. The constructor only stores the
 * values and builds the target address from URL. execute assembles them into a JSON object and
 * passes it, with a form content-type header, to ApiRequestHelper.rawFormPostRawUrl, whose
 * exceptions propagate to the caller.
 */
package com.tallavik.android.synapsesdk.cop;

import android.util.Log;

import com.tallavik.android.synapsesdk.ApiRequestHelper;
import com.tallavik.android.synapsesdk.InvalidAccessTokenException;
import com.tallavik.android.synapsesdk.Requires2FaException;
import com.tallavik.android.synapsesdk.UnauthorizedException;
import com.tallavik.android.synapsesdk.UsageException;
import com.tallavik.android.synapsesdk.WSException;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBrowerCookieRequest extends OAuthRequest {

    private SSILoginResponse response;
    private String finalUrl;
    private String grant_type;
    private String client_id;
    private String scope;
    private String accessToken;
    private String uuid;

    public GetBrowerCookieRequest(String accessToken, String productId, String uuid) {
        // Only whether the token is null is logged; the token itself is masked as ...
        Log.e("ACCESS Token", "accessToken:" + (accessToken == null ? "null" : "..."));
        finalUrl = URL.concat("/services/native_sso");
        this.grant_type = "password";
        this.accessToken = accessToken;
        this.client_id = productId;
        this.scope = "cop";
        this.uuid = uuid;
    }

    public SSILoginResponse getResponse() {
        return response;
    }

    public String execute() throws IOException, InvalidAccessTokenException, Requires2FaException,
            UnauthorizedException, WSException, UsageException {
        JSONObject jobPayload = new JSONObject();
        try {
            // Each put has its own try so that one failure does not stop the other fields from
            // being added.
            jobPayload.put("grant_type", grant_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jobPayload.put("client_id", client_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jobPayload.put("scope", "cop");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // In org.json, putting a null value removes the key, so a null uuid or token is simply
            // absent from the payload.
            jobPayload.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jobPayload.put("token", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> head = new HashMap<>();
        head.put("Content-Type", "application/x-www-form-urlencoded");
        String responseStr = ApiRequestHelper.rawFormPostRawUrl(finalUrl, 200, jobPayload, head);
        return responseStr;
    }
}
