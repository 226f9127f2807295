/*
 * Asks the server to merge two accounts. The constructor builds the XML body once. Execute posts
 * it through ExecuteRequest and parses the reply into an AccountMergeResponse. GetResponse returns
 * that same object, so it holds parsed data only after Execute has run.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class AccountMergeRequest extends CopRequest
{
    private String m_url;
    private AccountMergeResponse m_response;

    public AccountMergeRequest(String oldUUID, String oldSessionToken, String newUUID, String newSessionToken)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        // The new account's credentials go in the User block, which identifies the caller; the old
        // account is named separately under merge/account below.
        sb.append("    <ID>").append(Sanitize(newUUID)).append("</ID>\n");
        sb.append("    <Token>").append(Sanitize(newSessionToken)).append("</Token>\n");
        sb.append("  </User>\n");
        sb.append("  <merge>\n");
        sb.append("  <account>\n");
        sb.append("    <ID>").append(Sanitize(oldUUID)).append("</ID>\n");
        sb.append("    <Token>").append(Sanitize(oldSessionToken)).append("</Token>\n");
        sb.append("  </account>\n");
        sb.append("  </merge>\n");
        // %04d pads the service code to four digits, so a code of 7 is sent as 0007.
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");
        m_request = sb.toString();
        m_response = new AccountMergeResponse();
        m_url = "/5/accountmerge/put";
    }
    protected String GetUrl()
    {
        return URL.concat(m_url);
    }
    public boolean Execute()
    {
        boolean ret = false;
        try {
            String responseXml = ExecuteRequest();
            m_response.Parse(responseXml);
            ret = m_response.IsSucces();
        } catch (Exception ex) {
            Logger.e("TokenRequest", "Execute failed", ex);
        }
        return ret;
    }
    public AccountMergeResponse GetResponse()
    {
        return m_response;
    }
}
