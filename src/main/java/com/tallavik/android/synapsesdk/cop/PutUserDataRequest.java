/*
 * Builds the XML body for a user-data update once, in the constructor, from the current user's ID
 * and token plus whichever UserData fields report themselves as set, and stores it in the
 * inherited m_request. Execute then sends that body through ExecuteRequest to the path from
 * GetUrl, parses the reply into the CopResponse held here and returns its success flag.
 * GetResponse returns that same response object, so it only holds a server reply after Execute has
 * run.
 */
package com.tallavik.android.synapsesdk.cop;

import android.graphics.Bitmap;
import android.util.Base64;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.android.synapsesdk.UserData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PutUserDataRequest extends CopRequest
{

    /**
     * Created empty in the constructor and filled by Parse during Execute; until then it holds no
     * server reply.
     */
    private CopResponse m_response;


    public PutUserDataRequest(IRazerUser currentUser, UserData profile)
    {
        StringBuilder request = new StringBuilder();

        request.append("<COP>\n");
        request.append("  <User>\n");
        request.append("    ").append(BuildTag("ID", currentUser.GetId()));
        request.append("    ").append(BuildTag("Token", currentUser.GetToken()));

        // Each optional field is written only when its Has check passes, so unset fields are left
        // out of the XML rather than sent empty.
        if (profile.HasRazerId())
        {
            request.append("    ").append(BuildTag("razer-id", profile.GetRazerId()));
        }
        if (profile.HasLastName())
        {
            request.append("    ").append(BuildTag("LastName", profile.GetLastName()));
        }
        if (profile.HasFirstName())
        {
            request.append("    ").append(BuildTag("FirstName", profile.GetFirstName()));
        }
        if (profile.HasNickname())
        {
            request.append("    ").append(BuildTag("Nickname", profile.GetNickname()));
        }
        if (profile.HasGender())
        {
            request.append("    ").append(BuildTag("Gender", profile.GetGender().name()));
        }
        if (profile.HasBirthdate())
        {
            // A new GregorianCalendar uses the device's default time zone, so the year, month and
            // day sent are those of the birthdate in that zone and can differ from the date of the
            // same instant in another zone.
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(profile.GetBirthdate());
            request.append("    ").append(BuildTag("BirthYear", cal.get(Calendar.YEAR)));
            request.append("    ").append(BuildTag("BirthMonth", cal.get(Calendar.MONTH) + 1));  // January is 0 on the calendar but 1 on the server
            request.append("    ").append(BuildTag("BirthDay", cal.get(Calendar.DAY_OF_MONTH)));
        }
        // The fitnessInfo wrapper is written only when at least one of its three children is
        // present, so an empty fitnessInfo element is never sent.
        if (profile.HasWeight() || profile.HasHeight() || profile.HasFitnessUnit())
        {
            request.append("    <fitnessInfo>\n");
            if (profile.HasWeight())
            {
                request.append("      ").append(BuildTag("weight", profile.GetWeight()));
            }
            if (profile.HasHeight())
            {
                request.append("      ").append(BuildTag("height", profile.GetHeight()));
            }
            if (profile.HasFitnessUnit())
            {
                // Lowercasing with Locale.US keeps the result independent of the device locale, so
                // an enum constant named ABC always becomes "abc".
                String fitnessUnit = profile.GetFitnessUnit().name().toLowerCase(Locale.US);
                
                request.append("      ").append(BuildTag("unit", fitnessUnit));
            }
            request.append("    </fitnessInfo>\n");
        }
        if (profile.HasLanguage())
        {
            request.append("    ").append(BuildTag("Language", profile.GetLanguage().GetCopValue()));
        }
        if (profile.HasLocale())
        {
            request.append("    ").append(BuildTag("Locale", profile.GetLocale()));
        }
        if (profile.HasAvatar())
        {
            request.append(BuildAvatarString(profile.GetAvatar()));
        }
        request.append("  </User>\n");
        // Pads the service code to at least four digits, for example 42 becomes "0042";
        // Locale.ENGLISH keeps the digits ASCII.
        request.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        request.append("</COP>\n");

        m_request = request.toString();
        m_response = new CopResponse();
    }


    /**
     * An IOException from the network call reaches the caller unchanged, while any other
     * exception, such as a failure inside Parse, is logged and reported as false.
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
            Logger.e("PutUserDataRequest", "Execute failed", ex);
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
        return URL.concat("/5/user/post");
    }


    /**
     * Returns an empty string for a null bitmap so the caller can append the result without its
     * own null check.
     */
    private String BuildAvatarString(Bitmap avatar)
    {
        String requestString = "";

        if (avatar == null)
        {
            return requestString;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes produced.
        avatar.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        StringBuilder sb = new StringBuilder();
        // Flag 0 is Base64.DEFAULT, which wraps the encoded text with line breaks inside the
        // Avatar element.
        sb.append("    <Avatar>").append(Base64.encodeToString(byteArray, 0)).append("</Avatar>\n");
        requestString = sb.toString();

        return requestString;
    }
}
