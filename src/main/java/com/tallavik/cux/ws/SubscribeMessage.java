/*
 * Builds the JSON subscribe request that the socket service sends on each open, asking for the
 * single topic derived from the user id.
 */
package com.tallavik.cux.ws;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeMessage extends SocketMessage {

    String razerId;

    String apiKey;
    public static final String TOPIC = "topic";

    public SubscribeMessage(String razerId, String apiKey) {
        this.razerId = razerId;
        this.apiKey = apiKey;
    }

    @Override
    public String getSocketPayload() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("event", "subscribe");//"event": "subscribe",
            jsonObject.put("id", UUID.randomUUID().toString());//"id": "4aa03608-715f-4932-b1e5-5364155a6211",
            jsonObject.put("api_key", apiKey);//"api_key": "{{apiKey}}",
            JSONArray jar = new JSONArray();
            String tempTopic = "razerid." + razerId + "@corp.example";
            tempTopic = tempTopic.toLowerCase();
            jar.put(tempTopic);
            jsonObject.put("data", jar);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON throws, in which case callers get null instead of a
        // payload.
        return null;
    }
}
