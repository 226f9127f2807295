/*
 * Uploads one named setting for the logged-in user to the version 1 setting put endpoint and
 * parses the reply into a plain CopResponse. The body carries the user's ID and token, the
 * setting's name, path and encoded data, and the project name from the SDK singleton.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class PutSettingRequest extends CopRequest
{
	private CopResponse m_response;

	public PutSettingRequest(IRazerUser p_logedUser, String p_settingPath, String p_settingName, String p_jsonBase64)
	{
		SynapseSDK instance = SynapseSDK.GetInstance();

		StringBuilder requestContent = new StringBuilder();

		requestContent.append("<COP>\n");

		requestContent.append("  <User>\n");
		requestContent.append("    <ID>").append(p_logedUser.GetId()).append("</ID>\n");
		requestContent.append("    <Token>").append(p_logedUser.GetToken()).append("</Token>\n");
		requestContent.append("  </User>\n");

		requestContent.append("  <Setting>\n");
		// Name, path and project name go through Sanitize, but p_jsonBase64 is appended unchanged,
		// so the caller must do any encoding of the data.
		requestContent.append("    <Name>").append(Sanitize(p_settingName)).append("</Name>\n");
		requestContent.append("    <Path>").append(Sanitize(p_settingPath)).append("</Path>\n");
		requestContent.append("    <Data>").append(p_jsonBase64).append("</Data>\n");
		requestContent.append("    <Encoding>1</Encoding>\n");
		requestContent.append("  </Setting>\n");

		requestContent.append("  <Product>\n");
		requestContent.append("    <Name>").append(Sanitize(instance.GetProjectName())).append("</Name>\n");
		// Version is always sent as an empty element.
		requestContent.append("    <Version></Version>\n");
		requestContent.append("  </Product>\n");

		requestContent.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

		requestContent.append("</COP>\n");

		m_request = requestContent.toString();

		m_response = new CopResponse();
	}

	/**
	 * Every failure, network or parse, is logged under this class's tag and returns false.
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
			Logger.e("PutSettingRequest", "Execute failed", e);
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
		return URL.concat("/1/setting/put");
	}
}
