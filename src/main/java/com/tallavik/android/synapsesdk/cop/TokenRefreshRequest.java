/*
 * Builds a refresh_token grant POST to the token endpoint in the constructor, and Execute sends it
 * and parses the JSON reply into a TokenResponse. A missing client id or scope falls back to the
 * value held by the SynapseSDK singleton.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.HttpUtility;
import com.tallavik.android.synapsesdk.InvalidAccessTokenException;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.http.Header;
import org.json.JSONException;

public class TokenRefreshRequest extends OAuthRequest
{
	private static final String TAG = TokenRefreshRequest.class.getSimpleName();

	Request request = null;
	TokenResponse m_response;

	public TokenRefreshRequest(String token, Header[] headers, String client_id, String scope)
	{
		m_response = new TokenResponse();


		// A null or empty argument is replaced by the SDK-wide value, so callers may pass either
		// one to get the default.
		if(client_id == null || client_id.isEmpty())
		{
			client_id = SynapseSDK.GetInstance().GetOAuthClientId();
		}

		if(scope == null || scope.isEmpty())
		{
			scope =  SynapseSDK.GetInstance().GetScope();
		}


		RequestBody formBody = new FormBody.Builder()
				.add("grant_type", "refresh_token")
				.add("refresh_token", token)
				.add("client_id", client_id)
				.add("scope", scope)
				.build();

		Request.Builder builder = OAuthRequest.createRequestBuilder().url(URL.concat("/token")).post(formBody);

		// Each caller-supplied header is added to the request; headers must not be null, or the
		// loop throws.
		for(Header header: headers){
			builder.addHeader(header.getName(),header.getValue());
		}

		request = builder.build();
	}

	public boolean Execute() throws InvalidRefreshTokenException
	{
		try
		{
			String refreshTokenJson = HttpUtility.getInstance().getStringResponse(request);
			try {
				m_response.Parse(refreshTokenJson);
			} catch (JSONException e)
			{
				throw new InvalidAccessTokenException();
			}
			if (!m_response.IsSuccess())
			{
				Logger.e("Server returned error: " + refreshTokenJson);
			}
		} catch (Exception ex)
		{
			// Any failure is logged rather than thrown, so the result reflects whatever state
			// m_response holds, which is false for a fresh response.
			Logger.e(TAG, "Execute failed", ex);
		}

		return m_response.IsSuccess();
	}

	public TokenResponse GetResponse()
	{
		return m_response;
	}
}
