/*
 * Reads the full user document through the version 7 user get endpoint. Both constructors build
 * the same body from a user id and session token. Execute sends it and parses the reply into a
 * GetUserDataResponseV7, and on success attaches the reply text to the parsed data.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

/**
 * Reads the v7 user document. The raw reply is kept on the parsed data, because that is what the
 * account store saves.
 */
public class GetUserDataRequestV7 extends CopRequest
{
    private GetUserDataResponseV7 m_response;

    public GetUserDataRequestV7(IRazerUser user)
    {
        this(user.GetId(), user.GetToken());
    }

    /**
     * Lets a caller that holds only an id and a session token, without an IRazerUser, build the
     * request.
     */
    public GetUserDataRequestV7(String uuid, String sessionToken)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<COP>\n");
        builder.append("  <User>\n");
        builder.append("    <ID>").append(uuid).append("</ID>\n");
        builder.append("    <Token>").append(sessionToken).append("</Token>\n");
        builder.append("  </User>\n");
        builder.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        builder.append("</COP>\n");
        m_request = builder.toString();
        m_response = new GetUserDataResponseV7();
    }

    /**
     * IOException is passed to the caller; other failures are logged and give false.
     */
    public boolean Execute() throws IOException
    {
        boolean result = false;
        try {
            String response = ExecuteRequest();
            m_response.Parse(response);
            result = m_response.IsSucces();
            // The raw reply is attached only on success, so a failed reply never leaves its text
            // on the data.
            if (result) {
                m_response.GetUserDataV7().SetRawUserData(response);
            }
        } catch (IOException e) {
            // Network errors reach the caller; parse errors and other errors are logged and give
            // false.
            throw e;
        } catch (Exception ex) {
            Logger.e("GetUserDataRequestV7", "Execute failed", ex);
        }
        return result;
    }

    public GetUserDataResponseV7 GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat("/7/user/get");
    }
}
