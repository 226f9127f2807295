/*
 * Creates and runs two-factor and account-recovery requests. The constructor is private, so each
 * static factory builds an XML body, picks an endpoint and returns a ready instance. Execute sends
 * the body, parses the reply into a LoginResponse and, on success, re-reads the raw XML for a
 * transaction id that getTransactionId returns. executeGenerateBackupCode is a separate path for
 * the backup-code request that returns the code strings or throws WSException. Every
 * caller-supplied value goes through escapeXml before it enters a body.
 */
package com.tallavik.android.synapsesdk.cop;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.android.synapsesdk.WSException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class TFAAuthenticate extends CopRequest
{
    /**
     * Each instance gets its own response object; Execute parses into it and GetResponse returns
     * it.
     */
    private LoginResponse m_response;
    /**
     * This is the default endpoint. Factories that leave m_url alone send to /7/token/get, and
     * both authenticator requests do so.
     */
    private String m_url;

    /**
     * Stays null until a successful Execute finds auth-opts/transaction/id in the reply.
     */
    private String mTransactionId;

    private TFAAuthenticate()
    {
        m_response = new LoginResponse();
        m_url = "/7/token/get";
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat(m_url);
    }

    // Parser that never loads external entities or DTDs
    private static SAXBuilder createSafeBuilder()
    {
        // Every entity or DTD the document refers to resolves to an empty input, so parsing reads
        // nothing beyond the given string.
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setEntityResolver(new EntityResolver()
        {
            @Override
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader(""));
            }
        });
        return saxBuilder;
    }

    /**
     * Escapes the five XML special characters, e.g. a&b<c becomes a&amp;b&lt;c. A null value is
     * returned as null.
     */
    private static String escapeXml(String value)
    {
        if (value == null)
            return null;
        // The builder is sized to the input length and grows only when a character expands, as one
        // & adds four characters.
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Builds the request for /7/recovery/get with the fixed method RESET_LINK_PRIMARY. A null
     * email is written as the text null, because escapeXml returns null and StringBuilder.append
     * writes a null String as "null".
     */
    public static TFAAuthenticate createRecoveryEmailRequest(String userEmail) {
        TFAAuthenticate tfaAuthenticate = new TFAAuthenticate();
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <recovery>\n");
        sb.append("    <email>").append(escapeXml(userEmail)).append("</email>\n");
        sb.append("    <method>RESET_LINK_PRIMARY</method>\n");
        sb.append("  </recovery>\n");
        sb.append("  <ServiceCode>").append(
                String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        sb.append("</COP>\n");
        tfaAuthenticate.m_url = "/7/recovery/get";
        tfaAuthenticate.m_request = sb.toString();

        return tfaAuthenticate;

    }

    /**
     * Targets /7/totp/get and sends the transaction id and purpose; a null argument appears as the
     * text null.
     */
    public static TFAAuthenticate createResendSMSRequest(String trasactionId, String purpose) {
        TFAAuthenticate tfaAuthenticate = new TFAAuthenticate();
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <auth-opts>\n");
        sb.append("    <transaction>\n");
        sb.append("      <id>").append(escapeXml(trasactionId)).append("</id>\n");
        sb.append("      <purpose>").append(escapeXml(purpose)).append("</purpose>\n");
        sb.append("    </transaction>\n");
        sb.append("    </auth-opts>\n");
        sb.append("  <ServiceCode>").append(
                String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        sb.append("</COP>\n");
        tfaAuthenticate.m_url = "/7/totp/get";
        tfaAuthenticate.m_request = sb.toString();

        return tfaAuthenticate;
    }

    /**
     * Targets /7/authmachine/delete. The device is named only by its fingerprint, and the request
     * is authorised by the user id and token in the User block.
     */
    public static TFAAuthenticate createRemoveTrustedDeviceRequest(String razerId, String token, String fingerPrint) {
        TFAAuthenticate tfaAuthenticate = new TFAAuthenticate();
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("    <User>\n");
        sb.append("      <ID>").append(escapeXml(razerId)).append("</ID>\n");
        sb.append("      <Token>").append(escapeXml(token)).append("</Token>\n");
        sb.append("    </User>\n");
        sb.append("  <auth-opts>\n");
        sb.append("    <machines>\n");
        sb.append("        <machine>\n");
        sb.append("        <fingerprint>").append(escapeXml(fingerPrint)).append("</fingerprint>\n");
        sb.append("        </machine>\n");
        sb.append("    </machines>\n");
        sb.append("    </auth-opts>\n");
        sb.append("  <ServiceCode>").append(
                String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        sb.append("</COP>\n");
        tfaAuthenticate.m_url = "/7/authmachine/delete";
        tfaAuthenticate.m_request = sb.toString();

        return tfaAuthenticate;

    }

    /**
     * Keeps the default token endpoint. The auth id and transaction id are optional, and
     * isMagicRequest decides whether the token goes in a code element or a totp element.
     */
    public static TFAAuthenticate createSMSAuthenticatorReqest(boolean isMagicRequest, String token, String transactionId, String fingerPrint,
                                                               @Nullable String alternaeAuthId) {
        TFAAuthenticate tfaAuthenticate = new TFAAuthenticate();
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <auth-opts>\n");
        sb.append("    <transaction>\n");

        // TextUtils.isEmpty is true for null and for an empty string, so either value leaves out
        // the element.
        if(!TextUtils.isEmpty(alternaeAuthId))
            sb.append("<auth_id>").append(escapeXml(alternaeAuthId)).append("</auth_id>\n");

        if(!TextUtils.isEmpty(transactionId))
            sb.append("      <id>").append(escapeXml(transactionId)).append("</id>\n");

        if (isMagicRequest)
            sb.append("      <code>").append(escapeXml(token)).append("</code>\n");
        else
            sb.append("      <totp>").append(escapeXml(token)).append("</totp>\n");
        sb.append("    </transaction>\n");
        // The machine block, holding the fingerprint and the device nickname from
        // OAuthRequest.getDeviceName, is written only when a fingerprint is given.
        if (!TextUtils.isEmpty(fingerPrint))
        {
            sb.append("    <machine>\n");
            sb.append("      <fingerprint>").append(escapeXml(fingerPrint)).append("</fingerprint>\n");
            sb.append("      <nickname>").append(escapeXml(OAuthRequest.getDeviceName())).append("</nickname>\n");
            sb.append("    </machine>\n");
        }
        sb.append("    </auth-opts>\n");
        sb.append("  <ServiceCode>").append(
                String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        sb.append("</COP>\n");
        tfaAuthenticate.m_request = sb.toString();

        return tfaAuthenticate;
    }

    /**
     * Targets /7/securitycode/put with the user id, token and OTP token; executeGenerateBackupCode
     * reads its reply and returns the codes.
     */
    public static TFAAuthenticate generateBackupCodes(String uuid, String token, String otpToken) {
        TFAAuthenticate tfaAuthenticate = new TFAAuthenticate();
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    <ID>");
        sb.append(escapeXml(uuid));
        sb.append("</ID>\n");
        sb.append("    <Token>");
        sb.append(escapeXml(token));
        sb.append("</Token>\n");
        sb.append("    <OTPToken>");
        sb.append(escapeXml(otpToken));
        sb.append("</OTPToken>\n");
        sb.append("  </User>\n");
        sb.append("  <ServiceCode>").append(
                String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        sb.append("</COP>\n");

        tfaAuthenticate.m_url = "/7/securitycode/put";
        tfaAuthenticate.m_request = sb.toString();

        return tfaAuthenticate;
    }

    public ArrayList executeGenerateBackupCode() throws IOException, WSException {
        ArrayList<String> backupCode = new ArrayList<>();
        String response = ExecuteRequest();
        // Errors are found by a substring search on the raw text before any XML parsing. A reply
        // containing >4599< or >4114< anywhere throws with that code.
        if (response.contains(">4599<")) {
            throw new WSException(4599, "Invalid OTPToken");
        } else if (response.contains(">4114<")) {
            throw new WSException(4114, "Invalid token");
        } else {
            SAXBuilder saxBuilder = createSafeBuilder();
            try {
                Document document = saxBuilder.build(new StringReader(response));
                Element rootElement = document.getRootElement();
                Element recoveryElement = rootElement.getChild("recovery");
                // A reply without recovery or codes throws WSException with code -1 and the raw
                // reply as the message.
                if (recoveryElement == null || recoveryElement.getChild("codes") == null)
                    throw new WSException(-1, response);
                Element dataElement = recoveryElement.getChild("codes");

                // Each child of codes must have a value child, or a NullPointerException escapes.
                // The value texts are added in document order, so three entries give a list of
                // three strings.
                for (Element element : dataElement.getChildren()) {
                    backupCode.add(element.getChild("value").getText());
                }
            } catch (JDOMException e) {
                e.printStackTrace();
            }

        }
        return backupCode;
    }

    /**
     * Keeps the default token endpoint. The parameters run token, auth id, fingerprint, then the
     * optional alternate transaction id; isMagicRequest puts the token in a code element rather
     * than a token element.
     */
    public static TFAAuthenticate createAuthenticatorReqest(boolean isMagicRequest, String token, String authid, String fingerPrint, @Nullable String altenrateTransationID) {
        TFAAuthenticate tfaAuthenticate = new TFAAuthenticate();
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <auth-opts>\n");
        sb.append("    <authenticator>\n");

        // The id and auth_id elements are each written only when their value is neither null nor
        // empty.
        if(!TextUtils.isEmpty(altenrateTransationID)){
            sb.append("      <id>").append(escapeXml(altenrateTransationID)).append("</id>\n");
        }

        if(!TextUtils.isEmpty(authid))
            sb.append("      <auth_id>").append(escapeXml(authid)).append("</auth_id>\n");

        if (isMagicRequest)
        {
            sb.append("      <code>").append(escapeXml(token)).append("</code>\n");
        }
        else
        {
            sb.append("      <token>").append(escapeXml(token)).append("</token>\n");
        }
        sb.append("    </authenticator>\n");
        // The fingerprint and device nickname are added only when a fingerprint is given;
        // otherwise the authenticator block stands alone.
        if (!TextUtils.isEmpty(fingerPrint))
        {
            sb.append("    <machine>\n");
            sb.append("      <fingerprint>").append(escapeXml(fingerPrint)).append("</fingerprint>\n");
            String deviceName = OAuthRequest.getDeviceName();
            sb.append("      <nickname>").append(escapeXml(deviceName)).append("</nickname>\n");
            sb.append("    </machine>\n");
        }
        sb.append("  </auth-opts>\n");
        sb.append("  <ServiceCode>").append(
                String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        sb.append("</COP>\n");
        tfaAuthenticate.m_request = sb.toString();

        return tfaAuthenticate;
    }

    /**
     * The method to execute the request to the COP.
     *
     * @return true if the request was executed successfully, or false otherwise.
     * @throws IOException
     */
    public boolean Execute() throws IOException
    {
        boolean success = false;
        try
        {
            // The raw text is stored before Parse, so the GetRawResponse call below reads the same
            // reply.
            String rawResponse = ExecuteRequest();
            m_response.SetRawResponse(rawResponse);
            m_response.Parse(rawResponse);
            // The transaction id is looked for only after the reply parses as a success.
            if(m_response.IsSucces()) {
                SAXBuilder saxBuilder = createSafeBuilder();
                Document document = saxBuilder.build(new StringReader(m_response.GetRawResponse()));
                Element rootElement = document.getRootElement();
                try
                {
                    // If any element in the chain is missing, getChild returns null and the next
                    // call throws a NullPointerException. That is caught here and leaves
                    // mTransactionId unchanged.
                    mTransactionId = rootElement.getChild("auth-opts").getChild("transaction").getChild("id").getText();
                }
                catch (Exception exception)
                {
                    // the response may carry no transaction id
                }
            }
            success = m_response.IsSucces();
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception ex)
        {
            Logger.e("LoginRequest", "Execute failed", ex);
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


    public String getTransactionId()
    {
        return mTransactionId;
    }
}
