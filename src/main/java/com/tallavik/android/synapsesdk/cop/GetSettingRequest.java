/*
 * Builds the request body for one setting of the signed-in user, identified by path and name, and
 * sends it to the setting get endpoint. The reply is read into the nested Response, which keeps
 * the setting's data and timestamp. Execute folds every failure, network or parse, into false, so
 * callers see only whether the call succeeded.
 */
package com.tallavik.android.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.tallavik.android.synapsesdk.IRazerUser;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;

import java.util.Locale;

/**
 * Reads one stored setting (the counterpart of PutSettingRequest).
 */
public class GetSettingRequest extends CopRequest
{
    /**
     * Setting/Data as sent (Base64 text, as bytes) and Setting/Timestamp.
     */
    public static class Response extends CopResponse
    {
        private byte[] m_data;
        private long m_timestamp;

        @Override
        protected void Parse(RootElement root)
        {
            Element setting = root.getChild("Setting");
            setting.getChild("Data").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String body)
                {
                    // Stores the bytes of the text in the platform default charset, without
                    // Base64-decoding them.
                    m_data = body.getBytes();
                }
            });
            setting.getChild("Timestamp").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String body)
                {
                    // A timestamp that is not a number throws here, during parsing, and Execute
                    // turns that into false.
                    m_timestamp = Long.parseLong(body.trim());
                }
            });
        }

        public byte[] GetData()
        {
            return m_data;
        }

        public long GetTimestamp()
        {
            return m_timestamp;
        }
    }

    private Response m_response;

    public GetSettingRequest(IRazerUser user, String path, String name)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        // The user id and token go in as they are, while the name, path and project name pass
        // through Sanitize.
        sb.append("    <ID>").append(user.GetId()).append("</ID>\n");
        sb.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        sb.append("  </User>\n");
        sb.append("  <Setting>\n");
        sb.append("    <Name>").append(Sanitize(name)).append("</Name>\n");
        sb.append("    <Path>").append(Sanitize(path)).append("</Path>\n");
        sb.append("  </Setting>\n");
        sb.append("  <Product>\n");
        sb.append("    <Name>").append(Sanitize(SynapseSDK.GetInstance().GetProjectName())).append("</Name>\n");
        sb.append("  </Product>\n");
        // %04d pads the service code to four digits, so 7 becomes 0007; Locale.ENGLISH keeps the
        // digits ASCII.
        sb.append("  <ServiceCode>").append(String.format(Locale.ENGLISH, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        sb.append("</COP>\n");
        m_request = sb.toString();
        m_response = new Response();
    }

    /**
     * Any failure is logged and gives false.
     */
    public boolean Execute()
    {
        boolean ret = false;
        try {
            m_response.Parse(ExecuteRequest());
            // Reached only when parsing did not throw; the result is then the reply's own success
            // flag.
            ret = m_response.IsSucces();
        } catch (Exception ex) {
            Logger.e("GetSettingRequest", "Execute failed", ex);
        }
        return ret;
    }

    public Response GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        // URL is the inherited base address; this request uses version 1 of the setting path.
        return URL.concat("/1/setting/get");
    }
}
