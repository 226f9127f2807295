/*
 * Asks the version 7 recovery endpoint to send a password reset for an email, with the reset
 * method fixed in the body, and keeps both the parsed reply and the raw reply.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class PasswordResetRequest extends CopRequest
{
	private PasswordResetResponse	m_response;
	private String m_url;
	private String m_rawResponse;

	public PasswordResetRequest(String p_email)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("<COP>\n");

		sb.append("  <recovery>\n");
		sb.append("    <email>").append(Sanitize(p_email)).append("</email>\n");
		sb.append("    <method>").append(Sanitize("RESET_LINK_PRIMARY")).append("</method>\n");
		sb.append("  </recovery>\n");

		sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

		sb.append("</COP>\n");

		m_request = sb.toString();

		m_response = new PasswordResetResponse();
		m_url = "/7/recovery/get";
	}

	public boolean Execute()
	{
		boolean ret;

		try {
			// The raw reply is saved before parsing, so GetRawResponse returns it even when Parse
			// throws; it stays null if the request itself failed.
			m_rawResponse = ExecuteRequest();
			m_response.Parse(m_rawResponse);

			ret = m_response.IsSucces();
		}
		catch(Exception e)
		{
			Logger.e("LoginRequest", "Execute failed", e);
			ret = false;
		}

		return ret;
	}

	public PasswordResetResponse GetResponse()
	{
		return m_response;
	}

	public String GetRawResponse() {return m_rawResponse;}

	@Override
	protected String GetUrl()
	{
		return URL.concat(m_url);
	}
}
