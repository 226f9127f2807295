/*
 * Sends a GET with a third-party authorization code and parses the XML reply into a LoginResponse.
 * The constructor fixes the path, Execute runs the call and keeps both the raw and the parsed
 * result, and the getters read them afterward.
 */
package com.tallavik.android.synapsesdk.cop;

import android.net.Uri;

import java.io.IOException;

public class ThirdPartyLoginRequest extends CopRequest
{
	private String				m_url;
	private LoginResponse		m_response;
	
	private String				m_rawResponse;
	
	public ThirdPartyLoginRequest(String api, String authorizationCode, String thirdPartyName, String returnToken, String app)
	{
		// The values are encoded, so a slash, plus, ampersand or equals sign reaches the server as it is.
		m_url = String.format("/razerapi/%s/thirdpartycode/%s.xml?thirdparty_name=%s&return_token=%s&app=%s", api, Uri.encode(authorizationCode), Uri.encode(thirdPartyName), Uri.encode(returnToken), Uri.encode(app));
		m_response = new LoginResponse();
	}
	
	public boolean Execute() throws IOException
	{
		// The raw text is kept before parsing so GetRawResponse can return it; it stays null until
		// Execute is called.
		m_rawResponse = ExecuteGetRequest();
		m_response.Parse(m_rawResponse);
		return m_response.IsSucces();
	}
	
	public LoginResponse GetResponse()
	{
		return m_response;
	}
	
	public String GetRawResponse()
	{
		return m_rawResponse;
	}

	@Override
	protected String GetUrl()
	{
		return URL.concat(m_url);
	}
}
