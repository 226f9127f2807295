/*
 * Builds the body for the version-7 user-data update, which sends more than PutUserDataRequest: a
 * password change, city, country, separate weight and height units, time zone, notification and
 * location flags, and an about-me text. As with the other COP requests, the constructor assembles
 * the whole XML into m_request. Execute posts it through ExecuteRequest to the GetUrl path, parses
 * the reply into m_response and returns its success flag, and GetResponse returns that parsed
 * response. Two static methods stand apart: each builds its own small body to add or remove a
 * login email, posts it straight to the same endpoint through ApiRequestHelper and returns the raw
 * reply text without touching any instance state.
 */
package com.tallavik.android.synapsesdk.cop;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.tallavik.android.synapsesdk.ApiRequestHelper;
import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.android.synapsesdk.UnauthorizedException;
import com.tallavik.android.synapsesdk.UsageException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.android.synapsesdk.WSException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PutUserDataRequestV7 extends CopRequest
{

	private CopResponse m_response;

	/**
	 * currentUser and profile must be non-null because methods are called on both directly; either
	 * password may be null, since TextUtils.isEmpty treats null as empty.
	 */
	public PutUserDataRequestV7(IRazerUser currentUser,
			String oldPassword, String newPassword, UserDataV7 profile)
	{
		StringBuilder request = new StringBuilder();

		request.append("<COP>\n");
		request.append("  <User>\n");
		request.append("    ").append(BuildTag("ID", currentUser.GetId()));
		request.append("    ").append(
				BuildTag("Token", currentUser.GetToken()));

		// Password tags are sent only when both passwords are non-empty and differ. Old "a" with
		// new "b" writes new-password, then password; old "a" with new "a", or either one empty,
		// writes neither.
		if(!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword) && !TextUtils.equals(oldPassword, newPassword)) {
			if (!TextUtils.isEmpty(newPassword)) {
				request.append("    ").append(BuildTag(
						"new-password", newPassword));
			}
			if (!TextUtils.isEmpty(oldPassword)) {
				request.append("    ").append(BuildTag(
						"password", oldPassword));
			}
		}

		if (profile.HasRazerId())
		{
			request.append("    ").append(
					BuildTag("razer-id", profile.GetRazerId()));
		}
		if (profile.HasLastName())
		{
			request.append("    ").append(
					BuildTag("LastName", profile.GetLastName()));
		}
		if (profile.HasFirstName())
		{
			request.append("    ").append(
					BuildTag("FirstName", profile.GetFirstName()));
		}
		if (profile.HasNickname())
		{
			request.append("    ").append(
					BuildTag("Nickname", profile.GetNickname()));
		}
        // City and Country follow the same rule as the other optional fields and are written only
        // when set.
        if (profile.HasCity())
        {
            request.append("    ").append(
                    BuildTag("City", profile.GetCity()));
        }
        if (profile.HasCountry())
        {
            request.append("    ").append(
                    BuildTag("Country", profile.GetCountry()));
        }
		if (profile.HasGender())
		{
			request.append("    ").append(
					BuildTag("Gender", profile.GetGender().name()));
		}
		if (profile.HasBirthdate())
		{
			// A new GregorianCalendar uses the device's default time zone, so the date parts sent
			// are those of the birthdate in that zone.
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(profile.GetBirthdate());
			request.append("    ").append(
					BuildTag("BirthYear", cal.get(Calendar.YEAR)));
			request.append("    ").append(
					BuildTag("BirthMonth", cal.get(Calendar.MONTH) + 1)); // January
																							// is
																							// 0
																							// on
																							// the
																							// calendar
																							// but
																							// 1
																							// on
																							// the
																							// server
			request.append("    ").append(
					BuildTag("BirthDay", cal.get(Calendar.DAY_OF_MONTH)));
		}
		// The block opens when any one of weight, height or the two units is set. time-zone and
		// the three flags below are written only inside it, so when none of those four is set they
		// are not sent at all, even if a time zone is present.
		if (profile.HasWeight() || profile.HasHeight()
				|| profile.HasWeightFitnessUnit() || profile.HasHeightFitnessUnit())
		{
			request.append("    <fitnessInfo>\n");
			if (profile.HasWeight())
			{
				request.append("      ").append(
						BuildTag("weight", profile.GetWeight()));
			}
			if (profile.HasHeight())
			{
				request.append("      ").append(
						BuildTag("height", profile.GetHeight()));
			}
			if (profile.HasWeightFitnessUnit())
			{
				// Lowercasing with Locale.US makes the value independent of the device locale, so
				// a constant named ABC becomes "abc"; the height unit below follows the same rule.
				String weightFitnessUnit = profile.GetWeightFitnessUnit().name()
						.toLowerCase(Locale.US);

				request.append("      ").append(
						BuildTag("unit-weight", weightFitnessUnit));
			}
			if (profile.HasHeightFitnessUnit())
			{
				String heightFitnessUnit = profile.GetHeightFitnessUnit().name()
						.toLowerCase(Locale.US);
				request.append("      ").append(
						BuildTag("unit-height", heightFitnessUnit));
			}
			if (profile.HasTimezone()) {
				request.append("      ").append(
						BuildTag("time-zone", profile.GetTimezone()));
			}
			// Unlike the optional tags above, these three flags are written whenever the block is,
			// as "1" for enabled and "0" otherwise.
			request.append("      ").append(
					BuildTag("push-notifications", profile.IsPushNotificationEnabled() ? "1" : "0"));
			request.append("      ").append(
					BuildTag("automatic-time-zone", profile.IsAutoTimezoneEnabled() ? "1" : "0"));
			request.append("      ").append(
					BuildTag("automatic-location", profile.IsAutoLocationEnabled() ? "1" : "0"));
			request.append("    </fitnessInfo>\n");
		}
		if (profile.HasLanguage())
		{
			request.append("    ").append(
					BuildTag("Language", profile.GetLanguage().GetCopValue()));
		}
		if (profile.HasLocale())
		{
			request.append("    ").append(
					BuildTag("Locale", profile.GetLocale()));
		}
		if (profile.HasAvatar())
		{
			request.append(BuildAvatarString(profile.GetAvatar()));
		}
        // AboutMe is appended after the avatar, so its tag follows the Avatar element in the body.
        if (profile.HasAboutMe())
        {
            request.append("    ").append(
                    BuildTag("AboutMe", profile.GetAboutMe()));
        }

		request.append("  </User>\n");
		// ServiceCode
		request.append("  <ServiceCode>").append(
                String.format(Locale.ENGLISH, "%04d",
						SynapseSDK.GetInstance().GetServiceCode()))
				.append("</ServiceCode>\n");

		request.append("</COP>\n");

		m_request = request.toString();
		// The response starts empty and is only filled once Execute parses the server reply.
		m_response = new CopResponse();
	}

    /**
     * Builds a standalone COP body that asks the server to add newEmail as a login, with method
     * add and primary 1, then posts it directly and returns the raw response text. No CopResponse
     * parsing or success check happens here, so the caller must interpret the reply itself.
     */
    public static String postEmailChange(IRazerUser currentUser, String newEmail)
            throws WSException, UsageException, UnauthorizedException,
            IOException
    {
        StringBuilder request = new StringBuilder();

        request.append("<COP>\n");
        request.append("  <User>\n");
        request.append("    <ID>" + currentUser.GetId() + "</ID>");
        request.append("    <Token>" + currentUser.GetToken() + "</Token>");

        // Only the email passes through escapeXml, so characters such as & or < in the address
        // reach the server as entities; for example "a&b@x" is sent as "a&amp;b@x".
        request.append("    <login>").append("<email>" + escapeXml(newEmail)
                + "</email><method>add</method><primary>1</primary></login>");

        request.append("  </User>\n");
        // ServiceCode
        request.append( "  <ServiceCode>").append(
                String.format(
                        Locale.ENGLISH,
                        "%04d",
                        SynapseSDK.GetInstance()
                                .GetServiceCode()))
                .append("</ServiceCode>\n");

        request.append("</COP>\n");

        String requestBody = request.toString();
        // The URL comes from the same inherited base and path that GetUrl returns, so both email
        // calls and Execute post to one endpoint.
        String response = ApiRequestHelper.rawPostRawUrl(URL.concat("/7/user/post"), 200, requestBody, false, null);

        return response;
    }

    /**
     * Same shape as postEmailChange, but with method remove and no primary tag; the address passed
     * as newEmail is the one whose removal is requested.
     */
    public static String postRemoveEmail(IRazerUser currentUser, String newEmail)
            throws WSException, UsageException, UnauthorizedException,
                    IOException
    {
        StringBuilder request = new StringBuilder();

        request.append("<COP>\n");
        request.append("  <User>\n");
        request.append("    <ID>" + currentUser.GetId() + "</ID>");
        request.append("    <Token>" + currentUser.GetToken() + "</Token>");

        request.append("    <login>").append("<email>" + escapeXml(newEmail)
                + "</email><method>remove</method></login>");

        request.append("  </User>\n");
        // ServiceCode
        request.append( "  <ServiceCode>").append(
                String.format(
                        Locale.ENGLISH,
                        "%04d",
                        SynapseSDK.GetInstance()
                                .GetServiceCode()))
                .append("</ServiceCode>\n");

        request.append("</COP>\n");

        String requestBody = request.toString();
        String response = ApiRequestHelper.rawPostRawUrl(URL.concat("/7/user/post"), 200, requestBody, false, null);

        return response;
    }

    /**
     * Replaces the five predefined XML entity characters, for example "a&b<c" becomes
     * "a&amp;b&lt;c". Each character is handled once, so "&" in the output is never escaped again.
     * String.valueOf turns a null input into the literal text "null".
     */
    private static String escapeXml(String value)
    {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

	protected String GetUrl()
	{
		return URL.concat("/7/user/post");
	}

	/**
	 * An IOException reaches the caller unchanged, while any other failure, including one thrown
	 * by Parse, is logged under the PutUserDataRequest tag and turned into false.
	 */
	public boolean Execute() throws IOException
	{
		boolean success;
		try
		{
			String responseStr = ExecuteRequest();

			m_response.Parse(responseStr);

			success = m_response.IsSucces();
		}
		catch (IOException e)
		{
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

	/**
	 * Returns an empty string for a null bitmap. Otherwise the bitmap is encoded losslessly as
	 * PNG, so quality 100 is ignored, and Base64 flag 0 (DEFAULT) wraps the text with line breaks
	 * inside the Avatar element.
	 */
	private String BuildAvatarString(Bitmap avatar)
	{
	    String requestString;

		if (avatar == null)
		{
		    requestString = "";
		} else {
    		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    		avatar.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
    		byte[] byteArray = byteArrayOutputStream.toByteArray();

    		StringBuilder sb = new StringBuilder();
    		sb.append("    <Avatar>").append(Base64.encodeToString(byteArray, 0))
    				.append("</Avatar>\n");

            requestString = sb.toString();
		}
		
		return requestString;
	}
}
