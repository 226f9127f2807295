/*
 * Builds an XML body that posts a verification key together with an email or phone login. Execute
 * sends it and parses the reply into a plain CopResponse. The login type decides the element name
 * for the login, so the constructor rejects any other type before building anything.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.LoginType;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class SendVerificationRequest extends CopRequest
{
    private CopResponse m_response;
    
    public SendVerificationRequest(String verificationKey, String login, LoginType type)
    {
        String loginTag;
        
        // A null type, or any type other than Email or Phone, reaches the throw, so no request
        // object is created.
        if (type == LoginType.Email)
        {
            loginTag = "email";
        }
        else if (type == LoginType.Phone)
        {
            loginTag = "phone";
        }
        else
        {
            throw new IllegalArgumentException("Invalid login type");
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        // Both values go through the inherited BuildTag, and the login uses the element name
        // chosen above.
        sb.append("    ").append(BuildTag("verification-key", verificationKey));
        sb.append("    ").append(BuildTag(loginTag, login));
        sb.append("  </User>\n");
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
        // Failures of any kind are logged and return false instead of propagating.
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
            Logger.e("SendVerificationRequest", "Execute failed", ex);
        }
        return success;
    }
    
    public CopResponse GetResponse()
    {
        return m_response;
    }
    
    @Override protected String GetUrl()
    {
        return URL.concat("/5/loginverification/post");
    }
}
