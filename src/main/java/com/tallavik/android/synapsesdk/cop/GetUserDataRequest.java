/*
 * Reads the user's profile through the version 5 user get endpoint and hands it back as UserData.
 * The version 7 reader parses the reply, and Response.GetUserData copies its values into a fresh
 * UserData object. Execute passes network errors up as IOException and turns other failures into
 * false.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.android.synapsesdk.UserData;
import com.tallavik.android.synapsesdk.UserDataV7;

import java.io.IOException;
import java.util.Locale;

/**
 * Reads the v5 user data, the same document as v7 under the v5 path.
 */
public class GetUserDataRequest extends CopRequest
{
    /**
     * The v7 reply reader, handing its values on as v5 user data.
     */
    public static class Response extends GetUserDataResponseV7
    {
        /**
         * Builds a new UserData on each call, so changes to the result do not reach the parsed v7
         * data. The v7 weight unit becomes the single fitness unit that UserData reports, and the
         * raw reply is not set here.
         */
        public UserData GetUserData()
        {
            UserDataV7 v7 = GetUserDataV7();
            UserData data = new UserData();
            data.SetRazerId(v7.GetRazerId());
            data.SetLastName(v7.GetLastName());
            data.SetFirstName(v7.GetFirstName());
            data.SetNickname(v7.GetNickname());
            data.SetGender(v7.GetGender());
            data.SetBirthdate(v7.GetBirthdate());
            data.SetWeight(v7.GetWeight());
            data.SetHeight(v7.GetHeight());
            data.SetWeightFitnessUnit(v7.GetWeightFitnessUnit());
            data.SetLanguage(v7.GetLanguage());
            data.SetLocale(v7.GetLocale());
            data.SetAvatarUrl(v7.GetAvatarUrl());
            return data;
        }
    }

    private Response m_response;

    public GetUserDataRequest(IRazerUser user)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<COP>\n");
        builder.append("  <User>\n");
        builder.append("    <ID>").append(user.GetId()).append("</ID>\n");
        builder.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        builder.append("  </User>\n");
        // %04d pads the service code to four digits; for example, 12 becomes 0012.
        builder.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        builder.append("</COP>\n");
        m_request = builder.toString();
        m_response = new Response();
    }

    public boolean Execute() throws IOException
    {
        boolean result = false;
        try {
            m_response.Parse(ExecuteRequest());
            result = m_response.IsSucces();
        } catch (IOException e) {
            throw e;
        } catch (Exception ex) {
            Logger.e("GetUserDataRequest", "Execute failed", ex);
        }
        return result;
    }

    public Response GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat("/5/user/get");
    }
}
