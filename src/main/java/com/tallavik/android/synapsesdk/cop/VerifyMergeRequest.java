/*
 * Builds a COP XML request that asks about an account merge job for a user, identified by user id,
 * token and job id, and posts it to the account merge endpoint. Execute sends it and parses the
 * reply into an AccountMergeResponse.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class VerifyMergeRequest extends CopRequest
{
	
	private AccountMergeResponse	m_response;
	private String                  m_url;

	public VerifyMergeRequest(String id, String token, String jobID)
	{

		StringBuilder sb = new StringBuilder();

		sb.append("<COP>\n");
		sb.append("  <User>\n");
		sb.append("    <ID>").append(Sanitize(id)).append("</ID>\n");
		sb.append("    <Token>").append(Sanitize(token)).append("</Token>\n");
		sb.append("  </User>\n");
		sb.append("  <merge>\n");
		sb.append("  <account>\n");
		sb.append("    <job-id>").append(Sanitize(jobID)).append("</job-id>\n");
		sb.append("  </account>\n");
		sb.append("  </merge>\n");
		// The service code is written as four zero-padded digits, as in the other COP requests.
		sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
		sb.append("</COP>\n");

		m_request = sb.toString();
		m_response = new AccountMergeResponse();
		m_url = "/5/accountmerge/get";
	}

	public boolean Execute()
	{
		try
		{
			// Any exception is logged and reported as false, so GetResponse may then hold unparsed
			// or partial state.
			String responseStr = ExecuteRequest();
			m_response.Parse(responseStr);
			return m_response.IsSucces();
		}
		catch(Exception ex)
		{
			Logger.e("TokenRequest", "Execute failed", ex);
		}
		
        return false;
    }

    public AccountMergeResponse GetResponse()
    {
        return m_response;
    }
    
	@Override
	protected String GetUrl()
	{
		return URL.concat(m_url);
	}

}
