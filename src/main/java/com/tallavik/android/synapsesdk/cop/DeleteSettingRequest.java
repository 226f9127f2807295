/*
 * Deletes a stored setting, identified by name and path, for the current user. The constructor
 * builds the XML body, including an empty Data element and the product name from the SDK
 * singleton. Execute posts it to the setting delete endpoint and parses the reply into a
 * CopResponse.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class DeleteSettingRequest extends CopRequest
{
    private CopResponse m_response;

    public DeleteSettingRequest(IRazerUser currentUser, String path, String name)
    {
        SynapseSDK synapse = SynapseSDK.GetInstance();

        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    <ID>").append(currentUser.GetId()).append("</ID>\n");
        sb.append("    <Token>").append(currentUser.GetToken()).append("</Token>\n");
        sb.append("  </User>\n");
        sb.append("  <Setting>\n");
        sb.append("    <Name>").append(Sanitize(name)).append("</Name>\n");
        sb.append("    <Path>").append(Sanitize(path)).append("</Path>\n");
        // Data and Version are sent as empty elements; only Name and Path carry values in the
        // Setting block.
        sb.append("    <Data></Data>\n");
        sb.append("  </Setting>\n");
        sb.append("  <Product>\n");
        // The product name is read from SynapseSDK when the request is built, so a project name
        // changed later is not picked up.
        sb.append("    <Name>").append(Sanitize(synapse.GetProjectName())).append("</Name>\n");
        sb.append("    <Version></Version>\n");
        sb.append("  </Product>\n");
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");
        m_request = sb.toString();
        m_response = new CopResponse();
    }
    protected String GetUrl()
    {
        return URL.concat("/1/setting/delete");
    }
    public boolean Execute()
    {
        boolean ret = false;
        try {
            String responseXml = ExecuteRequest();
            m_response.Parse(responseXml);
            ret = m_response.IsSucces();
        } catch (Exception ex) {
            Logger.e("GetSettingRequest", "Execute failed", ex);
        }
        return ret;
    }
    public CopResponse GetResponse()
    {
        return m_response;
    }
}
