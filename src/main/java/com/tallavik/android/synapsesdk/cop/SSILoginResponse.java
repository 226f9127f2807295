/*
 * Parses a JSON login reply into public fields, plus a few private ones that are read through
 * getters. The constructor does all the work. It keeps the raw text, then copies each key that is
 * present, so any absent key leaves its field at the Java default (null, false or 0). Several
 * fields can be filled from more than one key, and a later check overwrites an earlier one, so the
 * order of the checks decides the final values.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.models.AuthData;

import org.json.JSONException;
import org.json.JSONObject;

public class SSILoginResponse extends CopResponse
{

    public String  tos_session_token;
    public String  tos_scope;
    public boolean exists;
    public String  error;
    public String  errorType;
    public String  razer_id;
    public String  link_key;
    public String  avatar;
    public String  refresh_token;
    public String  access_token;
    public String  token_type;
    public long  expires_in;
    public String  scope;
    public String  nickname;
    public String email, transactionId;

    public String authId;
    public String methodType;
    public String method;
    public String phone;
    public String altMethodType,altMethod;
    public AuthData authData;
    /**
     * mRawResponse is set before parsing starts, so getRawResponse returns the constructor
     * argument even when parsing fails.
     */
    private String mRawResponse, generatedPhoneId, generatedAuthId;
    private int remainingCodes;

    public SSILoginResponse(String response)
    {
        mRawResponse = response;
        // A JSONException, from a malformed body or a value of the wrong type, stops parsing at
        // that key. Fields set before it keep their values, the rest stay at their defaults, and
        // the exception is only printed, never passed to the caller.
        try
        {
            JSONObject job = new JSONObject(response);

            if (job.has("session_token"))
                tos_session_token = job.getString("session_token");

            if (job.has("tos_scope"))
                tos_scope = job.getString("tos_scope");

            if (job.has("email_exists"))
                exists = job.getBoolean("email_exists");

            if (job.has("error"))
                error = job.getString("error");

            if (job.has("error_type"))
                errorType = job.getString("error_type");

            if (job.has("razer_id"))
                razer_id = job.getString("razer_id");

            // When both keys are present, uuid is read second and replaces the razer_id value.
            if (job.has("uuid"))
                razer_id = job.getString("uuid");

            if (job.has("link_key"))
                link_key = job.getString("link_key");

            if (job.has("avatar"))
                avatar = job.getString("avatar");

            if (job.has("refresh_token"))
                refresh_token = job.getString("refresh_token");

            if (job.has("access_token"))
                access_token = job.getString("access_token");

            if (job.has("token_type"))
                token_type = job.getString("token_type");

            if (job.has("expires_in"))
                expires_in = job.getLong("expires_in");

            if (job.has("scope"))
                scope = job.getString("scope");

            if (job.has("nickname"))
                nickname = job.getString("nickname");

            if (job.has("email"))
                email = job.getString("email");

            if(job.has("transaction_id"))
                transactionId = job.getString("transaction_id");

            if(job.has("auth_id"))
                authId = job.getString("auth_id");

            // method_type has to be read before method, because the branch below uses methodType
            // to decide which field receives the method value.
            if(job.has("method_type"))
                methodType = job.getString("method_type");

            if(job.has("method"))
            {
                method = job.getString("method");
                // The type comparison ignores case. A phone method fills phone, an authenticator
                // method replaces any email read above, and any other type sets only method.
                if(methodType != null && methodType.equalsIgnoreCase("phone"))
                {
                    phone = method;
                }else if(methodType != null && methodType.equalsIgnoreCase("authenticator"))
                {
                    email = method;
                }
            }

            // Both alt keys must be present. The alt values are read after the primary method, so
            // they overwrite phone or email. For example, method_type phone, method A,
            // alt_method_type authenticator and alt_method B give phone A and email B.
            if(job.has("alt_method_type") && job.has("alt_method"))
            {
                altMethodType = job.getString("alt_method_type");
                altMethod = job.getString("alt_method");
                if(altMethodType != null && altMethodType.equalsIgnoreCase("phone"))
                {
                    phone = altMethod;
                }else if(altMethodType != null && altMethodType.equalsIgnoreCase("authenticator"))
                {
                    email = altMethod;
                }
            }

            if(job.has("alt_transaction_id"))
            {
                generatedPhoneId = job.getString("alt_transaction_id");
            }

            if(job.has("alt_auth_id"))
            {
                generatedAuthId = job.getString("alt_auth_id");
            }

            // A non-integer count is caught by this inner handler rather than the outer one,
            // leaving remainingCodes at 0.
            if(job.has("remaining_backup_codes")){
                try{
                    remainingCodes = job.getInt("remaining_backup_codes");
                } catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String getRawResponse()
    {
        return mRawResponse;
    }

    public String getGeneratedPhoneId()
    {
        return generatedPhoneId;
    }

    public String getGeneratedAuthId()
    {
        return generatedAuthId;
    }

    public int getRemainingCodes() {
        return remainingCodes;
    }
}
