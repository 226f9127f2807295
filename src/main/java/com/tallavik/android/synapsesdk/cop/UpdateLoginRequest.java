/*
 * Builds a COP XML request that adds or removes an email or phone login on a user account,
 * optionally with an old and a new password, and posts it to the user endpoint. Both constructors
 * call set. set maps the enums to their wire strings, writes the XML into the inherited m_request
 * and creates the CopResponse that Execute fills.
 */
package com.tallavik.android.synapsesdk.cop;

import android.text.TextUtils;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.LoginType;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class UpdateLoginRequest extends CopRequest
{
	private CopResponse			m_response;
	
	public enum UpdateType
	{
		Add,
		Remove
	}
	
	/**
	 * Passes empty passwords, so set leaves out the password tags.
	 */
	public UpdateLoginRequest(IRazerUser user, String loginId, LoginType loginType, UpdateType updateType)
	{
		set(user, loginId, "", "", loginType, updateType);
	}

	public UpdateLoginRequest(IRazerUser user, String loginId, String oldPwd, String newPwd, LoginType loginType, UpdateType updateType)
	{
		set(user, loginId, oldPwd, newPwd, loginType, updateType);
	}

	private void set(IRazerUser user, String loginId, String oldPwd, String newPwd, LoginType loginType, UpdateType updateType) {
		String strLoginType;
		// Only Email and Phone are accepted; any other login type raises IllegalArgumentException
		// before anything is built.
		if(loginType==LoginType.Email)
		{
		    strLoginType = "email";
		} else if(loginType==LoginType.Phone)
		{
		    strLoginType = "phone";
		} else
		{
		    throw new IllegalArgumentException("Invalid login ID type: " + loginType.name());
		}

		String strUpdateType;
		if(updateType==UpdateType.Add)
		{
			strUpdateType = "add";
		}
		else if(updateType==UpdateType.Remove)
		{
			strUpdateType = "remove";
		}
		else
		{
			throw new IllegalArgumentException("Invalid update type: " + updateType.name());
		}

		StringBuilder sb = new StringBuilder();

		sb.append("<COP>\n");

			sb.append("  <User>\n");
				sb.append("    ").append(BuildTag("ID", user.GetId()));
				sb.append("    ").append(BuildTag("Token", user.GetToken()));
				// The two password tags are written only when oldPwd is non-empty, so newPwd is
				// never sent on its own.
				if (!TextUtils.isEmpty(oldPwd)) {
					sb.append("    ").append(BuildTag("password", oldPwd));
					sb.append("    ").append(BuildTag("new-password", newPwd));
				}

				sb.append("    <login>\n");
					sb.append("      ").append(BuildTag(strLoginType, loginId));
					sb.append("      ").append(BuildTag("method", strUpdateType));
				sb.append("    </login>\n");
			sb.append("  </User>\n");

			// The service code is zero-padded to four digits, so 7 becomes 0007.
			sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

		sb.append("</COP>\n");

		m_request = sb.toString();
		m_response = new CopResponse();
	}
	
	public boolean Execute()
	{
		try
		{
			// Any failure, including a send or parse error, is logged and returns false instead of
			// throwing.
			String responseStr = ExecuteRequest();
			m_response.Parse(responseStr);
			return m_response.IsSucces();
		}
		catch(Exception ex)
		{
			Logger.e("UpdateLoginRequest", "Execute failed", ex);
		}

        return false;
    }

	public CopResponse GetResponse()
	{
		return m_response;
	}
	
	@Override
	protected String GetUrl()
	{
		return URL.concat("/5/user/post");
	}

}
