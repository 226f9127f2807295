/*
 * Builds an XML body that asks for the settings stored under a given path and name for the current
 * user and the SDK's project. Execute sends it through ExecuteRequest and parses the reply into a
 * SettingListResponse. GetResponse returns that same object once Execute has run.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class SettingListRequest extends CopRequest
{
    private SettingListResponse m_response;

    public SettingListRequest(IRazerUser currentUser, String path, String name)
    {
        // The singleton is held here for the project name; the service code line below fetches it
        // again.
        SynapseSDK sdk = SynapseSDK.GetInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    <ID>").append(currentUser.GetId()).append("</ID>\n");
        sb.append("    <Token>").append(currentUser.GetToken()).append("</Token>\n");
        sb.append("  </User>\n");
        sb.append("  <Setting>\n");
        sb.append("    <Name>").append(Sanitize(name)).append("</Name>\n");
        sb.append("    <Path>").append(Sanitize(path)).append("</Path>\n");
        // Data and the product Version are sent as empty elements; only the name, the path and the
        // project name carry values.
        sb.append("    <Data></Data>\n");
        sb.append("  </Setting>\n");
        sb.append("  <Product>\n");
        sb.append("    <Name>").append(Sanitize(sdk.GetProjectName())).append("</Name>\n");
        sb.append("    <Version></Version>\n");
        sb.append("  </Product>\n");
        // The service code is padded to four digits, so 42 is sent as 0042.
        sb.append("  <ServiceCode>").append(
                String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        sb.append("</COP>\n");
        m_request = sb.toString();

        m_response = new SettingListResponse();
    }

    /**
     * The method to execute the request to the COP.
     * @return true if the request was executed successfully, or false otherwise.
     */
    public boolean Execute()
    {
        // Any exception is logged and yields false, so a network error and a rejected reply look
        // the same to the caller.
        boolean success = false;
        try
        {
            String rawResponse = ExecuteRequest();
            
            // parse
            m_response.Parse(rawResponse);
            
            success = m_response.IsSucces();
        }
        catch (Exception ex)
        {
            Logger.e("SettingListRequest", "Execute failed", ex);
        }
        return success;
    }
    
    public SettingListResponse GetResponse()
    {
        return m_response;
    }
    
    @Override protected String GetUrl()
    {
        return URL.concat("/1/settingslist/get");
    }
}
