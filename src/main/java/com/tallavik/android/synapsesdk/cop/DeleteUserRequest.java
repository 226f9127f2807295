/*
 * Deletes a user account. The constructor builds a body with the user's ID, token and password.
 * Execute posts it to the account delete endpoint and reports success from the parsed error codes.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class DeleteUserRequest extends CopRequest {
    private CopResponse m_response;

    public DeleteUserRequest(IRazerUser user, String password)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    <ID>").append(user.GetId()).append("</ID>\n");
        // The password is escaped with Sanitize so characters like & or < stay inside the element
        // text.
        sb.append("    <Password>").append(Sanitize(password)).append("</Password>\n");
        sb.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        sb.append("  </User>\n");
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");
        m_request = sb.toString();
        m_response = new CopResponse();
    }
    protected String GetUrl()
    {
        return URL.concat("/7/account/delete");
    }
    public boolean Execute() throws IOException {
        boolean ret = false;
        try {
            String responseXml = ExecuteRequest();
            m_response.Parse(responseXml);
            ret = m_response.IsSucces();
        } catch (IOException ioe) {
            // Rethrowing lets the caller tell a network failure apart from a refusal by the
            // server, which yields false.
            throw ioe;
        } catch (Exception ex) {
            Logger.e("DeleteUserProfileRequest", "Execute failed", ex);
        }
        return ret;
    }
    public CopResponse GetResponse()
    {
        return m_response;
    }
}
