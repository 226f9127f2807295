/*
 * Asks the COP service to send a login verification for an email address or phone number, posting
 * to /5/loginverification/put. One constructor identifies the user by the ID and token of an
 * existing IRazerUser, and the other uses a registration key. Both turn the LoginType into the tag
 * name email or phone and reject every other type. Execute sends the request, parses the reply
 * into the CopResponse and returns its success flag.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.LoginType;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class RequestVerificationRequest extends CopRequest
{
    private CopResponse m_response;

    /**
     * Identifies the user by ID and Token; the login value goes under the tag chosen from
     * loginType.
     */
    public RequestVerificationRequest(IRazerUser user, String login, LoginType loginType)
    {
        String loginTypeTag = null;
        if (loginType == LoginType.Email)
        {
            loginTypeTag = "email";
        }
        else if (loginType == LoginType.Phone)
        {
            loginTypeTag = "phone";
        }
        else
        {
            // Only Email and Phone map to a tag. Any other value, including null, throws here
            // before any XML is built.
            throw new IllegalArgumentException("Invalid login type");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    ").append(BuildTag("ID", user.GetId()));
        sb.append("    ").append(BuildTag("Token", user.GetToken()));
        sb.append("    ").append(BuildTag(loginTypeTag, login));
        sb.append("  </User>\n");
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");

        m_request = sb.toString();
        m_response = new CopResponse();
    }

    /**
     * Same request, keyed by a registration key instead of user credentials.
     */
    public RequestVerificationRequest(String registrationKey, String login, LoginType loginType)
    {
        String loginTypeTag = null;
        if (loginType == LoginType.Email)
        {
            loginTypeTag = "email";
        }
        else if (loginType == LoginType.Phone)
        {
            loginTypeTag = "phone";
        }
        else
        {
            throw new IllegalArgumentException("Invalid login type");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    ").append(BuildTag("registration-key", registrationKey));
        sb.append("    ").append(BuildTag(loginTypeTag, login));
        sb.append("  </User>\n");
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");

        m_request = sb.toString();
        m_response = new CopResponse();
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat("/5/loginverification/put");
    }

    /**
     * IOException is rethrown so callers see transport failures. Any other exception, such as a
     * parse failure, is logged and returns false.
     */
    public boolean Execute() throws IOException
    {
        boolean success;
        try
        {
            String response = ExecuteRequest();
            m_response.Parse(response);
            success = m_response.IsSucces();
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception exception)
        {
            Logger.e("RequestVerificationRequest", "Execute failed", exception);
            success = false;
        }

        return success;
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }
}
