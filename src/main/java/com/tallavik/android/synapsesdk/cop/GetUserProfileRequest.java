/*
 * Builds a COP XML body with the user's ID, token and service code, sends it through
 * ExecuteRequest to the "/5/user/get" endpoint, and parses the reply into a UserProfileResponse.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class GetUserProfileRequest extends CopRequest {

    private UserProfileResponse m_response;

    public GetUserProfileRequest(IRazerUser user){
        StringBuilder builder = new StringBuilder();
        builder.append("<COP>\n");
        builder.append("  <User>\n");
        builder.append("    <ID>").append(user.GetId()).append("</ID>\n");
        builder.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        builder.append("  </User>\n");

        // The service code is zero-padded to four digits, e.g. 12 becomes "0012". Locale.ENGLISH
        // keeps the digits ASCII.
        builder.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        builder.append("</COP>\n");

        m_request = builder.toString();

        m_response = new UserProfileResponse();
    }

    public boolean Execute() throws IOException {
        boolean result;

        try{
            String response = ExecuteRequest();

            m_response.Parse(response);

            result = m_response.IsSucces();
        }
        catch (IOException e){
            // I/O failures reach the caller. Any other error, such as a parse failure, is logged
            // and reported as false.
            throw e;
        }
        catch (Exception ex){
            Logger.e("GetUserProfileRequest" , "Execute failed" , ex);

            result = false;
        }

        return result;
    }

    public UserProfileResponse GetResponse(){
        return m_response;
    }

    @Override
    protected String GetUrl() {
        return CopRequest.URL.concat("/5/user/get");
    }
}
