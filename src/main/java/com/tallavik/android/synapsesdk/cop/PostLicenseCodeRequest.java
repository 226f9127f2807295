/*
 * Builds a COP body that posts one app's license details under the user's ID and token to the
 * version 1 license post endpoint. It then parses the reply into a PostLicenseCodeResponse, whose
 * app list callers read after Execute.
 */
package com.tallavik.android.synapsesdk.cop;

import android.text.TextUtils;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

public class PostLicenseCodeRequest extends CopRequest
{
    PostLicenseCodeResponse m_response;

    public PostLicenseCodeRequest(IRazerUser user, String appId, String language, String serialNumber, String licenseCode, String edition, String layout, boolean validation)
    {
        StringBuilder requestContent = new StringBuilder();

        requestContent.append("<COP>\n");

        requestContent.append("  <User>\n");
        // User fields, app ID and serial number are always written; StringBuilder appends a null
        // one as the text null.
        requestContent.append("    <ID>").append(user.GetId()).append("</ID>\n");
        requestContent.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        requestContent.append("  </User>\n");

        requestContent.append("  <AppList>\n");

        requestContent.append("  \t<App>\n");
        requestContent.append("    \t<AppID>").append(appId).append("</AppID>\n");
        // Language, product code, edition and layout are optional: a null or empty value leaves
        // out its tag entirely rather than sending an empty one.
        if (!TextUtils.isEmpty(language))
            requestContent.append("    \t<Language>").append(language).append("</Language>\n");
        requestContent.append("    \t<SerialNumber>").append(serialNumber).append("</SerialNumber>\n");
        // The licenseCode argument travels in a ProdCode tag, not a LicenseCode tag.
        if (!TextUtils.isEmpty(licenseCode))
            requestContent.append("    \t<ProdCode>").append(licenseCode).append("</ProdCode>\n");
        if (!TextUtils.isEmpty(edition))
            requestContent.append("    \t<Edition>").append(edition).append("</Edition>\n");
        if (!TextUtils.isEmpty(layout))
            requestContent.append("    \t<Layout>").append(layout).append("</Layout>\n");
        // The flag is sent as a digit: true gives 1 and false gives 0.
        requestContent.append("    \t<Validation>").append(validation ? 1 : 0).append("</Validation>\n");
        requestContent.append("  \t</App>\n");

        requestContent.append("  </AppList>\n");

        requestContent.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

        requestContent.append("</COP>\n");

        m_request = requestContent.toString();

        m_response = new PostLicenseCodeResponse();
    }

    /**
     * Any exception is logged and gives false; PostLicenseCodeResponse catches its own parse
     * errors, so those reach here only as an empty or partial app list.
     */
    public boolean Execute()
    {
        boolean ret;

        try
        {
            String responseStr = ExecuteRequest();
            m_response.Parse(responseStr);

            ret = m_response.IsSucces();
        }
        catch (Exception e)
        {
            Logger.e("GetUserDataRequest", "Execute failed", e);
            ret = false;
        }

        return ret;
    }

    public PostLicenseCodeResponse GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat("/1/license/post");
    }

}
