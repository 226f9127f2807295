/*
 * Removes one piece of profile data from a user. The constructor writes an empty element named
 * after the requested data into the User block. Execute posts it to the user delete endpoint,
 * parses the reply and reports success from its error codes.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class DeleteUserProfileRequest extends CopRequest
{
    private CopResponse m_response;

    public DeleteUserProfileRequest(IRazerUser user, String dataToDelete)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    <ID>").append(user.GetId()).append("</ID>\n");
        sb.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        // dataToDelete becomes the element name itself, so it must be a valid XML name; for
        // example Avatar yields <Avatar/>.
        sb.append("    <").append(dataToDelete).append("/>\n");
        sb.append("  </User>\n");
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");
        m_request = sb.toString();
        m_response = new CopResponse();
    }
    protected String GetUrl()
    {
        return URL.concat("/1/user/delete");
    }
    public boolean Execute() throws IOException {
        boolean ret = false;
        try {
            String responseXml = ExecuteRequest();
            m_response.Parse(responseXml);
            ret = m_response.IsSucces();
        } catch (IOException ioe) {
            // I/O failures that ExecuteRequest rethrows reach the caller; anything else is logged
            // and returns false.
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
