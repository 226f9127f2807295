/*
 * Builds OAuth token requests. The constructor prepares a password grant POST to the token
 * endpoint from a user id and token, and Execute sends it and parses the reply into a
 * TokenResponse. A separate static method exchanges a first token for third-party tokens through
 * the native app auth endpoint and returns the raw reply.
 */
package com.tallavik.android.synapsesdk.cop;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tallavik.android.synapsesdk.HttpUtility;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.http.Header;

public class TokenRequest extends OAuthRequest
{
	private static final String TAG = TokenRequest.class.getSimpleName();
	Request request = null;
	TokenResponse m_response;

	public TokenRequest(String userId, String userToken, Header[] headers) throws InvalidTokenException
	{
		m_response = new TokenResponse();

		// Any NullPointerException raised while building the form or the request is reported as
		// InvalidTokenException.
		try
		{
			FormBody.Builder formBuilder = new FormBody.Builder()
					.add("grant_type", "password")
					.add("refresh_token", "1")
					.add("client_id", SynapseSDK.GetInstance().GetOAuthClientId())
					.add("uuid", userId)
					.add("token", userToken)
					.add("scope", SynapseSDK.GetInstance().GetScope());
			formBuilder.add("device_name", getDeviceName());
			RequestBody formBody = formBuilder.build();

			Request.Builder builder = OAuthRequest.createRequestBuilder().url(URL.concat("/token")).post(formBody);

			for(Header header: headers){
				builder.addHeader(header.getName(),header.getValue());
			}

			request = builder.build();

		} catch (NullPointerException npe)
		{
			throw new InvalidTokenException();
		}
	}

	public static String getThirdPartyTokens(String first_token, String client_id, String[] scope, @Nullable String client_secret) throws IOException {
		FormBody.Builder formBodyBuilder = new FormBody.Builder()
				.add("grant_type", "native_app_auth")
				.add("client_id", client_id)
				.add("refresh_token", first_token);
		// client_secret is sent only when it is non-null and non-empty.
		if (!TextUtils.isEmpty(client_secret)) {
			formBodyBuilder.add("client_secret", client_secret);
		}

		// Joins the scopes with single spaces and no trailing space: {"a","b"} gives "a b", and an
		// empty array gives an empty scope.
		StringBuffer buf = new StringBuffer();
		for (int ctr = 0; ctr < scope.length; ctr ++) {
			buf.append(scope[ctr]);
			if (ctr < scope.length - 1) {
				buf.append(" ");
			}
		}

		formBodyBuilder.add("scope", buf.toString());
		RequestBody formBody = formBodyBuilder.build();
		Request.Builder requestBuilder = OAuthRequest.createRequestBuilder().url(URL.concat("/nativeappauth")).post(formBody);
		requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
		return HttpUtility.getInstance().getStringResponse(requestBuilder.build());
	}

	public boolean Execute() throws IOException
	{
		try
		{
			String tokenJson = HttpUtility.getInstance().getStringResponse(request);
			m_response.Parse(tokenJson);
			// On a failed parse the raw reply replaces the error text, so GetError returns the
			// whole server body rather than the error code string.
			if (!m_response.IsSuccess())
			{
				m_response.SetError(tokenJson);
			}
		} catch (IOException ioe)
		{
			// Network failures from the HTTP call propagate to the caller, while any other
			// exception below is only logged, leaving IsSuccess false for a fresh response.
			throw ioe;
		} catch (Exception ex)
		{
			Logger.e(TAG, "Execute failed", ex);
		}

		return m_response.IsSuccess();
	}

	public TokenResponse GetResponse()
	{
		return m_response;
	}
}
