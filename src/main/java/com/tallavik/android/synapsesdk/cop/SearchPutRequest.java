/*
 * Builds an XML body that stores one external provider id for the current user. Execute sends it
 * through the inherited ExecuteRequest and parses the reply into a plain CopResponse. The caller
 * learns only success or failure, from Execute's result or from the object that GetResponse
 * returns.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SocialProvider;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

/**
 * Put an external provider Id in the database
 */
public class SearchPutRequest extends CopRequest
{
    private CopResponse m_response;
    
    public SearchPutRequest(IRazerUser currentUser, SocialProvider provider, String providerId)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    <ID>").append(currentUser.GetId()).append("</ID>\n");
        sb.append("    <Token>").append(currentUser.GetToken()).append("</Token>\n");
        sb.append("  </User>\n");
        sb.append("  <externalids>\n");
        // Exactly one external id element is written, named by the provider tag, with the
        // sanitized id as its key attribute.
        sb.append("    <").append(GetTag(provider)).append(" key=\"").append(Sanitize(providerId)).append("\" />\n");
        sb.append("  </externalids>\n");
        // Zero-padded to four digits, so a service code of 7 is sent as 0007.
        sb.append("  <ServiceCode>").append(
                String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        sb.append("</COP>\n");
        m_request = sb.toString();
        
        m_response = new CopResponse();
    }
    
    /**
     * The method to execute the request to the COP.
     *
     * @return true if the request was executed successfully, or false otherwise.
     */
    public boolean Execute()
    {
        // Every exception, network failures included, is logged and gives false.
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
            Logger.e("SearchPutRequest", "Execute failed", ex);
        }
        return success;
    }
    
    public CopResponse GetResponse()
    {
        return m_response;
    }
    
    @Override protected String GetUrl()
    {
        return URL.concat("/1/search/put");
    }
    
    /**
     * FACEBOOK maps to fb and SKYPE to skype, and every other provider is sent as "Unknown"; a
     * null provider throws NullPointerException from the switch.
     */
    private String GetTag(SocialProvider provider)
    {
        String tag = "Unknown";
        switch (provider)
        {
            case FACEBOOK:
                tag = "fb";
                break;
            case SKYPE:
                tag = "skype";
                break;
        }
        return tag;
    }
}
