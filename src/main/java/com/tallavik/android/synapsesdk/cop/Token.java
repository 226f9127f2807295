/*
 * Holds an OAuth token and converts it between the server's JSON and this object. The JSON gives
 * the lifetime as seconds remaining in expires_in, while this object stores an absolute expiry in
 * epoch milliseconds.
 */
package com.tallavik.android.synapsesdk.cop;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Token
{
	public String			accessToken;
	public String			refreshToken;
	public long				expiry;
	public String			scope;
	public String			tokenType;
	
	public Token()
	{
		accessToken = "";
		refreshToken = "";		
		expiry = 0;
		scope = "";
		tokenType = "";
	}
	
	public Token(String jsonResponse) throws JSONException
	{
		JSONObject tokenJson = new JSONObject(jsonResponse);
		refreshToken = tokenJson.optString("refresh_token");
		accessToken = tokenJson.optString("access_token");
		tokenType = tokenJson.optString("token_type");
		scope = tokenJson.optString("scope");

		// optLong yields 0 when expires_in is absent, so expiry becomes the current time. Example:
		// expires_in 3600 read at time T gives T + 3,600,000.
		long expireInSecond = tokenJson.optLong("expires_in");
		expiry = TimeUnit.SECONDS.toMillis(expireInSecond) + System.currentTimeMillis();
	}
	
	public Token(JSONObject jsonResponse) throws JSONException
	{
		refreshToken = jsonResponse.optString("refresh_token");
		accessToken = jsonResponse.optString("access_token");
		tokenType = jsonResponse.optString("token_type");
		scope = jsonResponse.optString("scope");

		long expireInSecond = jsonResponse.optLong("expires_in");
		expiry = TimeUnit.SECONDS.toMillis(expireInSecond) + System.currentTimeMillis();
	}

	public String getJsonString()
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObject.put("refresh_token", refreshToken);
			jsonObject.put("access_token", accessToken);
			jsonObject.put("token_type", tokenType);
			jsonObject.put("scope", scope);
			// Converts back to remaining seconds, so the value shrinks over time and goes negative
			// once expiry has passed; 90,500 ms left gives 90, since toSeconds truncates.
			jsonObject.put("expires_in", TimeUnit.MILLISECONDS.toSeconds(expiry - System.currentTimeMillis()));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		String jsonString = jsonObject.toString();
		return jsonString;
	}
}
