package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class SessionTokenRequest extends CopRequest
{
    private LoginResponse m_response;
    private String m_rawResponse;
    private String m_url;
    
    public SessionTokenRequest(String uuid, String accessToken, int apiVersion, String loginServiceCode)
    {
        // A null or empty login service code falls back to the SDK code padded to four digits. A
        // non-empty one is sent as given.
        String serviceCode = (loginServiceCode == null || loginServiceCode.isEmpty()) ? String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()) : loginServiceCode;

        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    <ID>").append(Sanitize(uuid)).append("</ID>\n");
        sb.append("    <access-token>").append(Sanitize(accessToken)).append("</access-token>\n");
        sb.append("  </User>\n");
        sb.append("  <ServiceCode>").append(serviceCode).append("</ServiceCode>\n");
        sb.append("</COP>\n");
        m_request = sb.toString();

        m_response = new LoginResponse();

        // Only versions 5 and 7 set m_url, and any other value leaves it null.
        switch (apiVersion)
        {
            case 5:
                m_url = "/5/token/get";
                break;
            case 7:
                // There is no difference other than URL
                m_url = "/7/token/get";
                break;
        }
    }

    /**
     * The method to execute the request to the COP.
     * @return true if the request was executed successfully, or false otherwise.
     * @throws IOException
     */
    public boolean Execute() throws IOException
    {
        boolean success = false;
        try
        {
            // Stored before parsing so GetRawResponse returns the reply even when parsing fails.
            m_rawResponse = ExecuteRequest();
            
            m_response.Parse(m_rawResponse);

            success = m_response.IsSucces();
        }
        catch (IOException e)
        {
            // IOException reaches the caller, while all other errors are logged and yield false.
            throw e;
        }
        catch (Exception ex)
        {
            Logger.e("TokenRequest", "Execute failed", ex);
        }
        return success;
    }
    
    /**
     * Returns the login response, which is filled in once the request is processed
     *
     * @return response from the COP
     */
    public LoginResponse GetResponse()
    {
        return m_response;
    }

    /**
     * Returns the raw response as a string
     *
     * @return raw response from the COP
     */
    public String GetRawResponse()
    {
        return m_rawResponse;
    }
    
    @Override protected String GetUrl()
    {
        return URL.concat(m_url);
    }
}
