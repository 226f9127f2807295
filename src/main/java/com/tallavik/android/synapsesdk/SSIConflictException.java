/*
 * Describes a conflict response by copying four optional string fields from a JSON body, leaving
 * each absent key's field null.
 */
package com.tallavik.android.synapsesdk;

import org.json.JSONException;
import org.json.JSONObject;

public class SSIConflictException extends Exception {

    public String link_key;
    public String avatar;
    public String email;
    public String razer_id;


    public SSIConflictException(String response) {
        super(response);

        try {
            JSONObject job = new JSONObject(response);
            if (job.has("link_key")){
                link_key = job.getString("link_key");
            }
            if (job.has("avatar")){
                avatar = job.getString("avatar");
            }
            if (job.has("email")){
                email = job.getString("email");
            }
            if (job.has("razer_id")){
                razer_id = job.getString("razer_id");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
