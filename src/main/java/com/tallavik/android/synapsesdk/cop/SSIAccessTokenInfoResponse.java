/*
 * Parses a token-info JSON body into public fields for the client id, uuid, lifetime and scope,
 * and keeps the raw text. Each field is read only when its key is present, so a missing key leaves
 * null, or 0 for expires_in.
 */
package com.tallavik.android.synapsesdk.cop;

import org.json.JSONException;
import org.json.JSONObject;

public class SSIAccessTokenInfoResponse extends CopResponse {
    public String client_id;
    public String uuid;
    public long expires_in;
    public  String scope;
    public String mRawResponse;

    public String getRawResponse() {
        return mRawResponse;
    }

    /**
     * Malformed JSON is caught and printed; the fields keep their defaults while mRawResponse
     * still holds the input. SSILoginRequest treats a null uuid as an invalid token.
     */
    public SSIAccessTokenInfoResponse(String rawResponse) {
        mRawResponse = rawResponse;
        JSONObject job;
        try {
            job = new JSONObject(rawResponse);
            if(job.has("client_id")){
                client_id = job.getString("client_id");
            }
            if(job.has("uuid")){
                uuid = job.getString("uuid");
            }
            if(job.has("expires_in")){
                // getLong also accepts a numeric string, for example "3600".
                expires_in = job.getLong("expires_in");
            }
            if(job.has("scope")){
                scope = job.getString("scope");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
