/*
 * Sends the logged-in user's ID and token to the version 7 login delete endpoint to end the
 * session, and parses the reply with a plain CopResponse.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class LogoutRequest extends CopRequest
{
	CopResponse		m_response;

	public LogoutRequest(IRazerUser p_user)
	{
		StringBuilder requestContent = new StringBuilder();

		requestContent.append("<COP>\n");

		requestContent.append("  <User>\n");
		// ID and token are read from p_user once, at construction, so a later token change is not
		// reflected in this request.
		requestContent.append("    <ID>").append(p_user.GetId()).append("</ID>\n");
		requestContent.append("    <Token>").append(p_user.GetToken()).append("</Token>\n");
		requestContent.append("  </User>\n");

		requestContent.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

		requestContent.append("</COP>\n");

		m_request = requestContent.toString();

		m_response = new CopResponse();
	}

	/**
	 * Unlike the login call, every exception here, network errors included, is logged and becomes
	 * false, so callers cannot tell a transport failure from a refusal.
	 */
	public boolean Execute()
	{
		boolean ret;

		try
		{
			String responseStr = ExecuteRequest();
			m_response.Parse(responseStr);

			ret = m_response.IsSucces();
		}
		catch (Exception e)
		{
			Logger.e("LogoutRequest", "Execute failed", e);
			ret = false;
		}

		return ret;
	}

	public CopResponse GetResponse()
	{
		return m_response;
	}

	@Override
	protected String GetUrl()
	{
		return URL.concat("/7/login/delete");
	}
}
