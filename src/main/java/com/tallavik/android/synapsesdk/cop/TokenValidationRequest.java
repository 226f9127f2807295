/*
 * Checks an access token with a GET to the tokeninfo endpoint, passing the token as a query
 * parameter, and parses the reply through TokenResponse.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.HttpUtility;
import com.tallavik.android.synapsesdk.Logger;

import okhttp3.Request;

import org.apache.http.Header;

public class TokenValidationRequest extends OAuthRequest
{
	private static final String TAG = TokenValidationRequest.class.getSimpleName();
	Request request = null;
	TokenResponse m_response;
	
	public TokenValidationRequest(String accessToken, Header[] headers)
	{
		m_response = new TokenResponse();

		Request.Builder builder =  OAuthRequest.createRequestBuilder().url(URL.concat("/tokeninfo").concat("?access_token=").concat(accessToken));
		for(Header header: headers){
			builder.addHeader(header.getName(),header.getValue());
		}

		request = builder.build();
	}
	
	public boolean Execute()
	{
		try
		{
			String tokenJson = HttpUtility.getInstance().getStringResponse(request);
			m_response.Parse(tokenJson);
			// The raw body replaces the parsed error text, so callers see the full server reply.
			if(!m_response.IsSuccess()){
				m_response.SetError(tokenJson);
			}
        } catch (Exception ex)
        {
			// All exceptions, network ones included, are logged and turned into a false or prior
			// result rather than thrown.
			Logger.e(TAG,"Execute failed", ex);
        }

		return m_response.IsSuccess();
	}


	public TokenResponse GetResponse()
	{
		return m_response;
	}
}
