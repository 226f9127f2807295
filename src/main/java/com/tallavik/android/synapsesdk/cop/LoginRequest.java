/*
 * Builds the XML body of a COP login call, sends it through the inherited request code, and reads
 * the reply into a LoginResponse. One constructor sends an ID and password to version 1 of the
 * endpoint. The other picks an email or phone tag, can add a machine fingerprint and
 * terms-of-service tokens, and targets version 5 or 7. Execute must follow construction: it stores
 * the raw reply, parses it, lets IOException escape, and turns other failures into false.
 */
package com.tallavik.android.synapsesdk.cop;

import android.text.TextUtils;

import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.LoginType;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class LoginRequest extends CopRequest
{
	private LoginResponse	m_response;
	private String m_url;

	public LoginRequest(String p_email, String p_password)
	{
		StringBuilder requestContent = new StringBuilder();

		requestContent.append("<COP>\n");
		requestContent.append("  <User>\n");
		requestContent.append("    <ID>").append(Sanitize(p_email)).append("</ID>\n");
		requestContent.append("    <Password>").append(Sanitize(p_password)).append("</Password>\n");
		requestContent.append("  </User>\n");
		// The service code is zero-padded to four digits, so a code of 42 is sent as 0042;
		// Locale.ENGLISH keeps the digits ASCII whatever the device locale.
		requestContent.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
		requestContent.append("</COP>\n");

		m_request = requestContent.toString();

		m_response = new LoginResponse();
		m_url = "/1/login/get";
	}


	public LoginRequest(String p_uid, String p_password,LoginType loginType,int loc) {
		this(p_uid, p_password,loginType,loc,null,null,null);
	}

	public LoginRequest(String p_uid, String p_password,LoginType loginType,int loc,String fingeprint,String readToken,String finalToken) {
		String type;
		// A null login type matches neither branch and also ends in the IllegalArgumentException
		// below, before any XML is built.
		if (loginType == LoginType.Email) {
			type = "email";

		}else if (loginType == LoginType.Phone) {
			type = "phone";
		}else
			throw new IllegalArgumentException("Invalid login type");

		StringBuilder requestContent = new StringBuilder();

		requestContent.append("<COP>\n");
		requestContent.append("  <User>\n");
		requestContent.append("    ").append(BuildTag(type,p_uid));
		requestContent.append("    ").append(BuildTag("password",p_password));
		requestContent.append("  </User>\n");
		if (!TextUtils.isEmpty(fingeprint)) {
			requestContent
				.append("  <auth-opts>\n")
				.append("    <machine>\n")
				.append("      <fingerprint>" + fingeprint + "</fingerprint>\n")
				.append("    </machine>\n")
				.append("  </auth-opts>\n");
		}
		// The Tos block is written only when both tokens are non-empty; a single token on its own
		// is dropped without notice.
		if (!TextUtils.isEmpty(readToken) && !TextUtils.isEmpty(finalToken)) {
			requestContent.append("  <Tos>\n");
			requestContent.append("<read-token>").append(readToken).append("</read-token>");
			requestContent.append("<consent-token>").append(finalToken).append("</consent-token>");
			requestContent.append("  </Tos>\n");
		}
		requestContent
			.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n")
			.append("</COP>\n");


		m_request = requestContent.toString();

		m_response = new LoginResponse();

		// Only versions 5 and 7 select an endpoint
		if (loc == 5) {
			m_url = "/5/login/get";
		}
		else {
			// Any other loc leaves m_url null, and the concat in GetUrl then throws
			// NullPointerException.
			m_url = loc == 7 ? "/7/login/get" : null;
		}
	}

	public boolean Execute() throws IOException
	{
		boolean ret;

		try
		{
			String responseStr = ExecuteRequest();
			// The raw text is stored before parsing, so GetResponse().GetRawResponse() still holds
			// it when Parse throws.
			m_response.SetRawResponse(responseStr);
			m_response.Parse(responseStr);

			ret = m_response.IsSucces();
		}
		catch(IOException e)
		{
			// IOException is rethrown so callers can tell a network failure from a reply that
			// parses but is not a success, which returns false.
			throw e;
		}
		catch(Exception e)
		{
			Logger.e("LoginRequest", "Execute failed", e);
			ret = false;
		}

		return ret;
	}

	public LoginResponse GetResponse()
	{
		return m_response;
	}

	@Override
	protected String GetUrl()
	{
		return URL.concat(m_url);
	}
}
