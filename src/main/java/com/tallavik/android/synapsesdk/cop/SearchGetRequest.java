/*
 * Builds an XML body that looks up several external provider ids for the current user. Execute
 * sends it through the inherited ExecuteRequest and parses the reply into a SearchGetResponse. The
 * constructor fills m_request and creates the response object, and Execute and GetResponse both
 * work on that same object.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SocialProvider;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.List;
import java.util.Locale;

public class SearchGetRequest extends CopRequest
{
    private SearchGetResponse m_response;
    
    public SearchGetRequest(IRazerUser currentUser, SocialProvider provider, List<String> providerIds)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    <ID>").append(currentUser.GetId()).append("</ID>\n");
        sb.append("    <Token>").append(currentUser.GetToken()).append("</Token>\n");
        sb.append("  </User>\n");
        sb.append("  <externalids>\n");
        for (String id : providerIds)
        {
            // Writes one self-closing element per id, all with the same provider tag; an empty
            // list gives an empty externalids block.
            sb.append("    <").append(GetTag(provider)).append(" key=\"").append(Sanitize(id)).append("\" />\n");
        }
        sb.append("  </externalids>\n");
        // The service code is zero-padded to four digits, so 42 becomes 0042; Locale.ENGLISH keeps
        // the digits ASCII whatever the device locale is.
        sb.append("  <ServiceCode>").append(
                String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        sb.append("</COP>\n");
        m_request = sb.toString();
        // The response object is given the same tag that was used for the ids in the request.
        m_response = new SearchGetResponse(GetTag(provider));
    }
    
    /**
     * The method to execute the request to the COP.
     *
     * @return true if the request was executed successfully, or false otherwise.
     */
    public boolean Execute()
    {
        // Any exception, including network errors, is logged and turned into false; nothing is
        // thrown to the caller.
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
            Logger.e("SearchGetRequest", "Execute failed", ex);
        }
        return success;
    }
    
    public SearchGetResponse GetResponse()
    {
        return m_response;
    }
    
    @Override protected String GetUrl()
    {
        return URL.concat("/1/search/get");
    }
    
    /**
     * Only FACEBOOK and SKYPE have tags and any other provider gives "Unknown"; a null provider
     * makes the switch throw NullPointerException.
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
