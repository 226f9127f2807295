/*
 * Base for requests that post an XML body and return the reply text. A subclass sets m_request in
 * its constructor and supplies GetUrl. ExecuteRequest logs a masked copy, posts the body, and
 * turns empty replies and most failures into a fail response from Utilities, so callers usually
 * still get XML to parse. Sanitize and BuildTag escape element text, and SanitizeXml masks
 * credential fields before logging. ExecuteGetRequest sends a GET with an authorization header
 * built from the service code.
 */
package com.tallavik.android.synapsesdk.cop;

import android.text.TextUtils;

import com.tallavik.android.synapsesdk.HttpUtility;
import com.tallavik.android.synapsesdk.Logger;
import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.android.synapsesdk.Utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class CopRequest
{
    /**
     * Every subclass's GetUrl appends its path to this base address; it is a mutable static, so
     * changing it affects all requests made afterwards.
     */
    public static String URL = "https://ecbeta.tallavik.com";
    public static String USER_AGENT = null;
    /**
     * Each subclass must set the request body in its constructor before ExecuteRequest is called,
     * since the body is both logged and posted.
     */
    protected String m_request;
    protected abstract String GetUrl();
    final static MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

    public String ExecuteRequest() throws IOException
    {
        long time = 0;
        String responseXml = null;
        try {

            String url = GetUrl();
            LogRequest(m_request, url);

            Request.Builder builder = OAuthRequest.createRequestBuilder().url(url).post(RequestBody.create(MEDIA_TYPE_MARKDOWN, m_request));
            Date start = new Date();
            Request request = builder.build();

            responseXml = HttpUtility.getInstance().getStringResponse(request);

            // Elapsed time in milliseconds is measured only on success; after an exception it
            // stays 0 in the response log.
            time = (new Date().getTime() - start.getTime());

            // An empty or null reply is replaced by a fail response so the parser still receives a
            // document.
            if(TextUtils.isEmpty(responseXml))
            {
                responseXml = Utilities.getInstance().GetFailResponse(4444, "No response from COP server");
            }
        }
        catch (SocketTimeoutException ste)
        {
            // These two catches must come before the IOException catch, since
            // SocketTimeoutException and ConnectException are both IOException subclasses; they
            // return a fail response instead of throwing.
            Logger.e("razerAPI", "ExecuteRequest failed, SocketTimeoutException", ste);
            String msg = "Connection timed out - please check your Internet connection.";
            responseXml = Utilities.getInstance().GetFailResponse(3801, msg);
        }
        catch (ConnectException ce)
        {
            Logger.e("razerAPI", "ExecuteRequest failed, IOException", ce);
            String msg = "Could not connect to server - please try again.";
            responseXml = Utilities.getInstance().GetFailResponse(3801, msg);
        }
        catch (IOException ioe)
        {
            Logger.e("razerAPI", "ExecuteRequest failed, IOException", ioe);
            String msg = "Connection failed - please try again.";
            Utilities.getInstance().GetFailResponse(3801, msg);
            // Other IOExceptions are rethrown, so callers see the exception rather than a fail
            // response, and LogResponse is skipped in that case.
            throw ioe;
        }
        catch (Exception ex)
        {
            Logger.e("razerAPI", "ExecuteRequest failed", ex);
            // Any non-I/O exception becomes a fail response whose message is the exception's
            // toString text.
            responseXml = Utilities.getInstance().GetFailResponse(3801, ex.toString());
        }
        LogResponse(responseXml, time);
        return responseXml;
    }
    /**
     * & must be replaced first, or the &lt; and &gt; produced afterwards would turn into &amp;lt;
     * and &amp;gt;. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as is, so this
     * suits element text. A null str throws NullPointerException.
     */
    protected static String Sanitize(String str)
    {
        return str.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }
    protected static String BuildTag(String name, String value)
    {
        // The tag name is inserted as is and only the value is escaped; for example
        // BuildTag("Name", "a&b") gives <Name>a&amp;b</Name> followed by a newline.
        return "<" + name + ">" + Sanitize(value) + "</" + name + ">\n";
    }
    protected String BuildTag(String name, boolean value)
    {
        return BuildTag(name, value ? "true" : "false");
    }
    protected String BuildTag(String name, int value)
    {
        return BuildTag(name, String.valueOf(value));
    }
    protected String BuildTag(String name, float value)
    {
        return BuildTag(name, String.valueOf(value));
    }
    private void LogRequest(String request, String url)
    {

            String sanitizedRequest = SanitizeXml(request);
            Logger.i("razerAPI", "COP Request: ".concat(url));
            Logger.i("razerAPI","payload:"  + sanitizedRequest);

    }

    private void LogResponse(String response, long timeTaken)
    {
        // A newline between adjacent tags makes the serialized log output show one element per
        // line.
        String sanitizedXml = SanitizeXml(response.replaceAll("><", ">\n<"));
        Logger.i("CopRequest", "COP Response: time = " + String.valueOf(timeTaken) + " size = " + sanitizedXml.length());
        Logger.i("CopRequest", "response:" + sanitizedXml);
    }

    // makes sure private information is not printed out to logs
    private String SanitizeXml(String str)
    {
        // getElementsByTagName matches the exact, case-sensitive tag name, which is why both
        // Password and password are listed.
        String[] TagsToSanitize = new String[]
                {
                        "ID",
                        "Token",
                        "Password",
                        "OldPassword",
                        "Password1",
                        "Password2",
                        "Data",
                        "Avatar"
                        , "password"
                };
        // SanitizeXml returns this when parsing or serialization fails, so a body that cannot be
        // parsed is never logged raw.
        String ret = "Sanitization Error";

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            try {
            DocumentBuilder builder = factory.newDocumentBuilder();
                InputStream stream = new ByteArrayInputStream(str.getBytes());

                    Document document = builder.parse(stream);
                    Element root = (Element) document.getDocumentElement();

                for (String tag : TagsToSanitize) {
                    NodeList list = root.getElementsByTagName(tag);
                        for (int i = 0; i < list.getLength(); i++)
                    {
                        Node node = list.item(i);


                        // Two cases stay readable: an ID whose text starts with RZR, and a Data
                        // element whose text starts with http; any other text in a listed tag is
                        // masked.
                        if (((tag.equals("ID") && node.getTextContent().startsWith("RZR")) || (tag.equalsIgnoreCase("Data") && node.getTextContent().startsWith("http"))))
                            continue;

                        // Replacing the text keeps the element in place, so the live NodeList
                        // keeps its length and the loop index stays valid.
                        node.setTextContent("...");

                    }
                }
                DOMSource source = new DOMSource(document);
                StringWriter writer = new StringWriter();

                StreamResult result = new StreamResult(writer);
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                transformer.transform(source, result);
                ret = writer.toString();
            } catch (Exception ex) {
                Logger.e("razerAPI", "Sanitization failed", ex);
            }

        return ret;
    }

    public String ExecuteGetRequest() throws IOException
    {
        long time = 0;
        String responseXml = null;
        try {

            String url = GetUrl();
            Request.Builder builder = OAuthRequest.createRequestBuilder().url(url);
            // The header value is the word Nix followed by the four-digit service code, for
            // example Nix 0007 for code 7; it is logged before being set.
            Logger.i("CopRequest", "Setting authorization header: " +String.format(Locale.ENGLISH, "Nix %04d", SynapseSDK.GetInstance().GetServiceCode()));
            builder.addHeader("AUTHORIZATION", String.format(Locale.ENGLISH, "Nix %04d", SynapseSDK.GetInstance().GetServiceCode()));
            Date start = new Date();
            Request request = builder.build();
            responseXml = HttpUtility.getInstance().getStringResponse(request);


            time = (new Date().getTime() - start.getTime());
            if(TextUtils.isEmpty(responseXml))
            {
                responseXml = Utilities.getInstance().GetFailResponse(4444, "No response from COP server");
            }
        }
        catch (IOException ioe)
        {
            // Unlike in ExecuteRequest, every IOException here, timeouts included, propagates
            // without logging; only other exceptions become a fail response.
            throw ioe;
        }
        catch (Exception ex)
        {
            Logger.e("razerAPI", "ExecuteRequest failed", ex);
            responseXml = Utilities.getInstance().GetFailResponse(3801, ex.toString());
        }
        LogResponse(responseXml, time);
        return responseXml;
    }
}
