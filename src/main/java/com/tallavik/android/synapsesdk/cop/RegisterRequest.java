/*
 * Builds an XML registration payload for the COP service and sends it. Each of the four
 * constructors writes the inherited m_request as a <COP><User>…</User>…<ServiceCode> document,
 * picks a versioned endpoint path and creates the object that will parse the reply. The service
 * code comes from the SDK singleton. Execute sends m_request through the inherited ExecuteRequest,
 * parses the reply into m_response and returns its success flag. GetResponse and GetV5Response
 * read that same object, so call them after Execute.
 */
package com.tallavik.android.synapsesdk.cop;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SignupRequest;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Locale;

public class RegisterRequest extends CopRequest
{
    /**
     * Holds the parsed reply. The /7 and /5 constructors create a RegisterResponse here, and the
     * /1 constructor creates a plain CopResponse; GetV5Response depends on which one was made.
     */
    private CopResponse m_response;

    /**
     * Versioned path that GetUrl appends to the inherited base URL, for example "/7/user/put".
     */
    private String m_url;

    /**
     * Minimal registration: email and password go through Sanitize, the language is fixed to en,
     * and the request is sent to /7/user/put.
     */
    public RegisterRequest(String email, String password)
    {

        StringBuilder sb = new StringBuilder();

        sb.append("<COP>\n");
        sb.append("  <User>\n");

        sb.append("    <email>").append(Sanitize(email)).append("</email>\n");
        sb.append("    <password>").append(Sanitize(password)).append("</password>\n");
        sb.append("    <Language>en</Language>\n");

        sb.append("  </User>\n");
        // %04d with Locale.ENGLISH zero-pads the code to four ASCII digits, so a service code of
        // 12 becomes 0012.
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");

        m_request = sb.toString();
        m_response = new RegisterResponse();
        m_url = "/7/user/put";
    }

    /**
     * Full-profile registration sent to /5/user/put. An optional profile field becomes an element
     * only when its Has… check passes, and the elements always come out in this fixed order.
     */
    public RegisterRequest(SignupRequest request)
    {

        StringBuilder sb = new StringBuilder();

        sb.append("<COP>\n");
        sb.append("  <User>\n");
        if (request.UserProfile.HasRazerId())
            sb.append("    ").append(BuildTag("razer-id", request.UserProfile.GetRazerId()));
        sb.append("    ").append(BuildTag("password", request.GetPassword()));
        sb.append("    ").append(BuildTag("email", request.GetEmail()));
        sb.append("    ").append(BuildTag("phone", request.GetPhone()));

        // phone-conflict-check is the negation of the transfer phone flag:
        // transferring the phone number to this account disables the conflict check.
        sb.append("    ").append(BuildTag("phone-conflict-check", !request.GetTrasnferPhone()));

        if (request.HasSocialNetwork()) {
            String snsXml = request.GetSocialNetwork().BuidXml();
            // Indents the nested social-network XML by adding six spaces after every inner
            // newline, so its children sit under <sns>. The trim then removes the leading and
            // trailing whitespace, including the final newline with its indent.
            snsXml = snsXml.replaceAll("\n", "\n      ").trim();
            // Puts back a single trailing newline so that </sns> starts on its own line.
            if (!snsXml.endsWith("\n")) {
                snsXml = snsXml + "\n";
            }
            sb.append("    <sns>\n");
            sb.append("      ").append(snsXml);
            sb.append("    </sns>\n");
        }
        if (request.UserProfile.HasLastName())
            sb.append("    ").append(BuildTag("LastName", request.UserProfile.GetLastName()));
        if (request.UserProfile.HasFirstName())
            sb.append("    ").append(BuildTag("FirstName", request.UserProfile.GetFirstName()));
        if (request.UserProfile.HasNickname()) {
            sb.append("    ").append(BuildTag("Nickname", request.UserProfile.GetNickname()));
        }
        if (request.UserProfile.HasGender())
            sb.append("    ").append(BuildTag("Gender", request.UserProfile.GetGender().name()));
        if (request.UserProfile.HasBirthdate()) {
            Calendar c = Calendar.getInstance();
            c.setTime(request.UserProfile.GetBirthdate());
            int birthDay = c.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from zero, so a March birthdate gives 2 and is sent as
            // BirthMonth 3. Calendar.getInstance splits the date in the device's default time
            // zone.
            int birthMonth = c.get(Calendar.MONTH) + 1;
            int birthYear = c.get(Calendar.YEAR);
            sb.append("    ").append(BuildTag("BirthYear", birthYear));
            sb.append("    ").append(BuildTag("BirthMonth", birthMonth));
            sb.append("    ").append(BuildTag("BirthDay", birthDay));
        }
        // The fitnessInfo block appears when any one of weight, height or unit is set, and it
        // holds only the children that are set.
        if (request.UserProfile.HasWeight() || request.UserProfile.HasHeight() || request.UserProfile.HasFitnessUnit()) {
            sb.append("    <fitnessInfo>\n");
            if (request.UserProfile.HasWeight())
                sb.append("      ").append(BuildTag("weight", request.UserProfile.GetWeight()));
            if (request.UserProfile.HasHeight())
                sb.append("      ").append(BuildTag("height", request.UserProfile.GetHeight()));
            if (request.UserProfile.HasFitnessUnit())
                sb.append("      ").append(BuildTag("unit", request.UserProfile.GetFitnessUnit().name().toLowerCase(Locale.US)));
            sb.append("    </fitnessInfo>\n");
        }
        if (request.UserProfile.HasLanguage()) {
            sb.append("    ").append(BuildTag("Language", request.UserProfile.GetLanguage().GetCopValue()));
        }
        if (request.UserProfile.HasLocale()) {
            sb.append("    ").append(BuildTag("Locale", request.UserProfile.GetLocale()));
        }
        if (request.UserProfile.HasAvatar()) {
            // BuildAvatarString supplies its own indentation and newline, so nothing is prefixed
            // here.
            sb.append(BuildAvatarString(request.UserProfile.GetAvatar()));
        }

        sb.append("  </User>\n");
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");

        m_request = sb.toString();
        m_response = new RegisterResponse();
        m_url = "/5/user/put";
    }

    /**
     * Registration with a newsletter flag sent as 1 or 0, plus an optional nickname and razer-id
     * that are skipped when null or empty, sent to /7/user/put.
     */
    public RegisterRequest(String email, String password, boolean newsletterSignup, @Nullable String razerID, @Nullable String nickname, String tosReadToken, String tosFinalToken)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("<COP>\n");
        sb.append("  <User>\n");

        sb.append("    <email>").append(Sanitize(email)).append("</email>\n");
        sb.append("    <password>").append(Sanitize(password)).append("</password>\n");

        sb.append("\t<Newsletter>").append(newsletterSignup ? "1" : "0").append("</Newsletter>\n");

        if (!TextUtils.isEmpty(nickname)) {
            sb.append("    <Nickname>").append(Sanitize(nickname)).append("</Nickname>\n");
        }

        if (!TextUtils.isEmpty(razerID)) {
            sb.append("    <razer-id>").append(Sanitize(razerID)).append("</razer-id>\n");
        }

        sb.append("    <Language>en</Language>\n");

        sb.append("  </User>\n");

        // The Tos block is written only when both tokens are non-empty; a single token on its own
        // produces no Tos element.
        if(!TextUtils.isEmpty(tosReadToken) && !TextUtils.isEmpty(tosFinalToken))
        {
            sb.append("  <Tos>\n");
            sb.append("<read-token>").append(tosReadToken).append("</read-token>");
            sb.append("<consent-token>").append(tosFinalToken).append("</consent-token>");
            sb.append("  </Tos>\n");
        }
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

        sb.append("</COP>\n");

        m_request = sb.toString();
        m_response = new RegisterResponse();
        m_url = "/7/user/put";
    }

    /**
     * The email goes in ID, and the password and its confirmation go in Password1 and Password2.
     * The reply is parsed as a plain CopResponse and the request goes to /1/user/put.
     */
    public RegisterRequest(String email, String razerID, String nickname, String password, String passwordConfirm)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    <ID>").append(Sanitize(email)).append("</ID>\n");
        sb.append("    <Password1>").append(Sanitize(password)).append("</Password1>\n");
        sb.append("    <Password2>").append(Sanitize(passwordConfirm)).append("</Password2>\n");

        if (!TextUtils.isEmpty(razerID)) {
            sb.append("    <razer-id>").append(Sanitize(razerID)).append("</razer-id>\n");
        }

        if (!TextUtils.isEmpty(nickname)) {
            sb.append("    <Nickname>").append(Sanitize(nickname)).append("</Nickname>\n");
        }

        sb.append("    <Language>en</Language>\n");
        sb.append("  </User>\n");
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

        sb.append("</COP>\n");

        m_request = sb.toString();
        m_response = new CopResponse();
        m_url = "/1/user/put";
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat(m_url);
    }

    /**
     * Any exception from sending, parsing or the success check is logged and reported as false.
     * The return value therefore does not tell a transport failure apart from a rejected
     * registration.
     */
    public boolean Execute()
    {
        boolean success;
        try
        {
            String response = ExecuteRequest();
            m_response.Parse(response);
            success = m_response.IsSucces();
        }
        catch (Exception exception)
        {
            Logger.e("RegisterRequest", "Execute failed", exception);
            success = false;
        }

        return success;
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }

    /**
     * This cast throws ClassCastException for the ID/Password1 constructor, because its response
     * is a plain CopResponse.
     */
    public RegisterResponse GetV5Response()
    {
        return (RegisterResponse)m_response;
    }


    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality argument of 100 has no effect.
     * The bytes are then Base64-encoded with DEFAULT flags, which wrap lines inside the element. A
     * null image returns an empty string, so no Avatar element is written.
     */
    private String BuildAvatarString(Bitmap image)
    {
        if (image == null)
            return "";

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);

        StringBuilder sb = new StringBuilder();
        sb.append("    <Avatar>").append(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)).append("</Avatar>\n");

        return sb.toString();
    }
}
