/*
 * Sends one app ID and license code, under the user's ID and token, to the version 1 license put
 * endpoint, and parses the reply into a PutLicenseCodeResponse that exposes the per-app results.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class PutLicenseCodeRequest extends CopRequest
{
	PutLicenseCodeResponse		m_response;
	public PutLicenseCodeRequest(IRazerUser p_user, String appId, String licenseCode)
	{
		StringBuilder requestContent = new StringBuilder();

		requestContent.append("<COP>\n");

		requestContent.append("  <User>\n");
		requestContent.append("    <ID>").append(p_user.GetId()).append("</ID>\n");
		requestContent.append("    <Token>").append(p_user.GetToken()).append("</Token>\n");
		requestContent.append("  </User>\n");

		requestContent.append("  <AppList>\n");

		requestContent.append("  \t<App>\n");
		// Unlike the post variant, both fields are always written; neither passes through
		// Sanitize, and a null value is appended as the text null.
		requestContent.append("    \t<AppID>").append(appId).append("</AppID>\n");
		requestContent.append("    \t<LicenseCode>").append(licenseCode).append("</LicenseCode>\n");
		requestContent.append("  \t</App>\n");
		requestContent.append("  </AppList>\n");

		requestContent.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

		requestContent.append("</COP>\n");

		m_request = requestContent.toString();

		m_response = new PutLicenseCodeResponse();
	}

	/**
	 * All exceptions are logged and mapped to false, so GetResponse may hold an empty app list
	 * after a failure.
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
			Logger.e("GetUserDataRequest", "Execute failed", e);
			ret = false;
		}

		return ret;
	}

	public PutLicenseCodeResponse GetResponse()
	{
		return m_response;
	}

	@Override
	protected String GetUrl()
	{
		return URL.concat("/1/license/put");
	}
}
