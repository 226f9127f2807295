/*
 * Holds the fields of a login reply, filled by android.sax listeners that Parse registers on the
 * children of User; each getter returns null for any element the reply lacks.
 */
package com.tallavik.android.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

public class LoginResponse extends CopResponse
{
	private String	m_serverId;
	private String	m_token;
	private String	m_registrationKey;
	private String m_OTPToken;
    private String m_rawResponse;

	public String GetServerId()
	{
		return m_serverId;
	}

    public String GetToken()
    {
        return m_token;
    }

    public String GetRegistrationKey()
    {
        return m_registrationKey;
    }

    public String GetRawResponse()
    {
        return m_rawResponse;
    }

    /**
     * LoginRequest.Execute sets this before parsing, so the text is kept even when parsing fails.
     */
    public void SetRawResponse(String p_raw)
    {
        m_rawResponse = p_raw;
    }

	@Override
	protected void Parse(RootElement p_root)
	{
		// This only registers listeners; values arrive later as the SAX parse reaches each closing
		// tag, and a repeated tag overwrites the earlier value.
		Element el_user = p_root.getChild("User");
		el_user.getChild("registration-key").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String p_body)
			{
				m_registrationKey = p_body;
			}
		});

		el_user.getChild("ID").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String p_body)
			{
				m_serverId = p_body;
			}
		});

		el_user.getChild("Token").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String p_body)
			{
				m_token = p_body;
			}
		});
		el_user.getChild("OTPToken").setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String p_body)
			{
				m_OTPToken = p_body;
			}
		});
	}

	public String getOTPToken(){
		return m_OTPToken;
	}
}
