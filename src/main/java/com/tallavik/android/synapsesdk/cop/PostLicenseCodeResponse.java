/*
 * Parses a license reply with a DOM parser instead of the android.sax path, turning the children
 * of the first AppList into App objects. Parse replaces the list on each call, so GetAppList
 * reflects only the latest reply. On a malformed reply the errors are logged and the list stays
 * empty or partly filled.
 */
package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.App;
import com.tallavik.android.synapsesdk.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PostLicenseCodeResponse extends CopResponse
{

    /**
     * Starts empty, so GetAppList returns a list even before Parse runs.
     */
    private List<App> appList = new ArrayList<App>();

    public List<App> GetAppList()
    {
        return appList;
    }

    @Override
    public void Parse(String response)
    {
        // A fresh list on each call keeps entries from an earlier reply from mixing with this one.
        appList = new ArrayList<App>();
        // A null response throws NullPointerException here, outside every catch, so it reaches the
        // caller's Execute.
        InputStream xmlStream = new ByteArrayInputStream(response.getBytes());
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations where the parser supports it
        try
        {
            // When the feature takes effect, a reply with a DOCTYPE fails in parse with
            // SAXException, which is caught and logged below; where the feature is unsupported,
            // the exception is swallowed and parsing goes on with default settings.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException ignored)
        {
        }

        try
        {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xmlDoc = dBuilder.parse(xmlStream);

            if (xmlDoc != null && xmlDoc.hasChildNodes())
            {
                /*
                 <COP>
                  <AppList>
                      <App>
                          <AppID>xxxxxxxx</AppID>
                          <LicenseCode>XXXX-XXXX-XXXX-XXXX</LicenseCode>
                          <LicenseExpire>yyyymmdd</LicenseExpire>
                          <ResultCode>nnnn</ResultCode>
                      </App>
                  </AppList>
                 </COP>
                 */
                NodeList appListNode = xmlDoc.getElementsByTagName("AppList");
                if (appListNode != null)
                {

                    // getElementsByTagName returns an empty list rather than null when no AppList
                    // exists, so a null from item(0) is the real empty case; only the first
                    // AppList is read.
                    Node subNode = appListNode.item(0);
                    if (subNode != null && subNode.hasChildNodes())
                    {
                        NodeList innerNodes = subNode.getChildNodes();
                        if (innerNodes != null)
                        {
                            for (int i = 0; i < innerNodes.getLength(); i++)
                            {
                                // One App is appended for every child node of AppList whose child
                                // list is non-null, built from that child's own children.
                                NodeList innerNodesList = innerNodes.item(i).getChildNodes();
                                App app = new App();

                                if (innerNodesList != null)
                                {
                                    for (int j = 0; j < innerNodesList.getLength(); j++)
                                    {
                                        Node tempNode = innerNodesList.item(j);
                                        if (tempNode != null)
                                        {

                                            String textContent = "";

                                            // getTextContent joins the text of all descendants, so
                                            // <AppID>12</AppID> gives 12, and a tag with no body
                                            // gives an empty string.
                                            if (tempNode.getTextContent() != null)
                                                textContent = tempNode.getTextContent();

                                            // Names match exactly and are case-sensitive;
                                            // unrecognized tags are skipped, and a repeated tag
                                            // calls its setter again.
                                            if (tempNode.getNodeName().equals("AppID"))
                                                app.setAppId(textContent);
                                            else if (tempNode.getNodeName().equals("LicenseCode"))
                                                app.setLicenseCode(textContent);
                                            else if (tempNode.getNodeName().equals("LicenseExpire"))
                                                app.setLicenseExpiry(textContent);
                                            else if (tempNode.getNodeName().equals("ResultCode"))
                                                app.setResultCode(textContent);
                                            else if (tempNode.getNodeName().equals("ResultMsg"))
                                                app.setResultMessage(textContent);
                                        }
                                    }
                                    appList.add(app);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (DOMException e)
        {
            // Each parse failure is only logged, never rethrown, so Execute sees no exception and
            // returns whatever IsSucces reports.
            Logger.e("GetLicenseCodeResponse", "Exception", e);
        }
        catch (IOException e)
        {
            Logger.e("GetLicenseCodeResponse", "Exception", e);
        }
        catch (SAXException e)
        {
            Logger.e("GetLicenseCodeResponse", "Exception", e);
        }
        catch (ParserConfigurationException e)
        {
            Logger.e("GetLicenseCodeResponse", "Exception", e);
        }

    }
}
