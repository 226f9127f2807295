/*
 * Changes a user's password. The constructor assembles a COP XML body holding the session
 * credentials, the current password and the new password twice. Execute posts it to the user
 * endpoint, parses the reply into a plain CopResponse and reports success from its error codes.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class ChangePasswordRequest extends CopRequest
{
    private CopResponse m_response;

    public ChangePasswordRequest(String uuid, String sessionToken, String oldPassword, String newPassword1, String newPassword2)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    <ID>").append(Sanitize(uuid)).append("</ID>\n");
        sb.append("    <Token>").append(Sanitize(sessionToken)).append("</Token>\n");
        // Every user-supplied value passes through Sanitize, so characters such as & or < in a
        // password cannot break the XML structure.
        sb.append("    <Password>").append(Sanitize(oldPassword)).append("</Password>\n");
        sb.append("    <Password1>").append(Sanitize(newPassword1)).append("</Password1>\n");
        sb.append("    <Password2>").append(Sanitize(newPassword2)).append("</Password2>\n");
        sb.append("  </User>\n");
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");
        m_request = sb.toString();
        m_response = new CopResponse();
    }
    protected String GetUrl()
    {
        return URL.concat("/1/user/post");
    }
    public boolean Execute()
    {
        boolean ret = false;
        try {
            String responseXml = ExecuteRequest();
            m_response.Parse(responseXml);
            // False here covers both errors reported by the server and any exception caught below.
            ret = m_response.IsSucces();
        } catch (Exception ex) {
            Logger.e("ChangePasswordRequest", "Execute failed", ex);
        }
        return ret;
    }
    public CopResponse GetResponse()
    {
        return m_response;
    }
}
