/*
 * Builds a version-1 profile update from a list of named profile items plus an optional avatar,
 * writing each item as its own XML element with an optional access attribute. The constructor
 * assembles the body into m_request and skips items whose names appear on a fixed block list.
 * Execute posts the body through ExecuteRequest, parses the reply into m_response and returns its
 * success flag, and GetResponse returns that response.
 */
package com.tallavik.android.synapsesdk.cop;

import android.graphics.Bitmap;
import android.util.Base64;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.android.synapsesdk.UserProfile;
import com.tallavik.android.synapsesdk.UserProfileItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

public class PutUserProfileRequest extends CopRequest
{

    private CopResponse m_response;


    public PutUserProfileRequest(IRazerUser user, UserProfile profile)
    {
        StringBuilder request = new StringBuilder();

        request.append("<COP>\n");
        request.append("  <User>\n");
        request.append("    <ID>").append(user.GetId()).append("</ID>\n");
        request.append("    <Token>").append(user.GetToken()).append("</Token>\n");


        // Each element is cast to UserProfileItem, so the list must hold only such items; filtered
        // items add an empty string.
        int count = profile.GetProfileItems().size();
        for (int i = 0; i < count; ++i)
        {
            request.append(BuildProfileString((UserProfileItem) profile.GetProfileItems().get(i)));
        }

        // Called for every request; BuildAvatarString yields an empty string when GetAvatar
        // returns null.
        request.append(BuildAvatarString(profile.GetAvatar()));

        request.append("  </User>\n");
        request.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        request.append("</COP>\n");

        m_request = request.toString();
        m_response = new CopResponse();
    }


    /**
     * An IOException is rethrown to the caller, while any other exception, such as one from Parse,
     * is logged and gives false.
     */
    public boolean Execute() throws IOException
    {
        boolean success = false;
        try {
            String responseStr = ExecuteRequest();

            m_response.Parse(responseStr);
            

            success = m_response.IsSucces();
        } catch (IOException e) {
            throw e;
        }
        catch (Exception ex)
        {
            Logger.e("PutUserProfileRequest", "Execute failed", ex);
            success = false;
        }
        return success;
    }


    public CopResponse GetResponse()
    {
        return m_response;
    }


    protected String GetUrl()
    {
        return URL.concat("/1/user/post");
    }


    /**
     * Names on the filter list match case-insensitively, so "Password" or "ZIPCODE" produce no
     * output. Otherwise the name becomes the element tag: Name "City", Access PUBLIC and Value
     * "Oslo" give <City access="public">Oslo</City>, provided Sanitize leaves the value unchanged.
     */
    private String BuildProfileString(UserProfileItem profileItem)
    {
        String requestString = "";
        // Items that must never be sent with a profile update
        String[] filter = { "contactemail", "id", "loginid", "password", "phone", "phonetype", "securityanswer", "securityquestion", "zipcode" };
        int count = filter.length;
        for (int i = 0; i < count; ++i)
        {
            if (profileItem.Name.equalsIgnoreCase(filter[i]))
            {
                return requestString;
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("    <").append(profileItem.Name);
        // UNDEFINED access leaves the attribute out entirely.
        if (profileItem.Access != UserProfileItem.AccessType.UNDEFINED)
        {
            sb.append(" access=\"").append(GetAccessTypeAsString(profileItem.Access)).append("\"");
        }
        sb.append(">").append(Sanitize(profileItem.Value)).append("</").append(profileItem.Name).append(">\n");
        requestString = sb.toString();
        return requestString;
    }


    private String GetAccessTypeAsString(UserProfileItem.AccessType accessType)
    {
        String accessTypeString = "";

        switch (accessType)
        {
            case PUBLIC:
                accessTypeString = "public";
                break;

            case PRIVATE:
                accessTypeString = "private";
                break;

            case FRIENDS:
                accessTypeString = "friends";
                break;

            // Any access value other than the three named ones maps to "private"; UNDEFINED never
            // reaches this method because BuildProfileString checks for it first.
            default:
                accessTypeString = "private";
                break;
        }

        return accessTypeString;
    }


    private String BuildAvatarString(Bitmap avatar)
    {
        String requestString = "";

        if (avatar == null)
        {
            return requestString;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG ignores the quality setting, and Base64 flag 0 (DEFAULT) inserts line breaks into
        // the encoded text.
        avatar.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        StringBuilder sb = new StringBuilder();
        sb.append("    <Avatar>").append(Base64.encodeToString(byteArray, 0)).append("</Avatar>\n");
        requestString = sb.toString();

        return requestString;
    }
}
