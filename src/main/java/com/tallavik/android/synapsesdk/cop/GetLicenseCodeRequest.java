/*
 * Fetches license information for one product. The constructor builds an XML body with the user's
 * credentials and an AppList holding a single App entry for productId. Execute posts it to the
 * license endpoint, parses the reply into a GetLicenseCodeResponse and returns whether it has no
 * error codes.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class GetLicenseCodeRequest extends CopRequest {
    GetLicenseCodeResponse m_response;

    public GetLicenseCodeRequest(IRazerUser user, String productId)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    <ID>").append(user.GetId()).append("</ID>\n");
        sb.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        sb.append("  </User>\n");
        sb.append("  <AppList>\n");
        sb.append("  \t<App>\n");
        // Only one AppID is sent per request, and productId is escaped with Sanitize.
        sb.append("    \t<AppID>").append(Sanitize(productId)).append("</AppID>\n");
        sb.append("  \t</App>\n");
        sb.append("  </AppList>\n");
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");
        m_request = sb.toString();
        m_response = new GetLicenseCodeResponse();
    }
    protected String GetUrl()
    {
        return URL.concat("/1/license/get");
    }
    public boolean Execute()
    {
        boolean ret = false;
        try {
            String responseXml = ExecuteRequest();
            m_response.Parse(responseXml);
            ret = m_response.IsSucces();
        } catch (Exception ex) {
            // Any failure, including a rethrown IOException, is logged and leaves ret false.
            Logger.e("GetUserDataRequest", "Execute failed", ex);
        }
        return ret;
    }
    public GetLicenseCodeResponse GetResponse()
    {
        return m_response;
    }
}
