/*
 * Reads the reply to a license put with a DOM parser, building one App per child node of the first
 * AppList from its AppID, LicenseCode, LicenseExpire, ResultCode and ResultMsg children. Each
 * Parse call replaces the list, and parse failures are logged, leaving the list empty or partial.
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

public class PutLicenseCodeResponse extends CopResponse
{

	/**
	 * Initialized empty so GetAppList returns a list even if Parse never ran.
	 */
	private List<App> appList = new ArrayList<App>();
	
	public List<App> GetAppList()
	{
		return appList;
	}
	
	@Override
	public void Parse(String response)
	{
		appList = new ArrayList<App>();
		// The XML is read as bytes in the platform default charset; a null response throws
		// NullPointerException here, before either try block.
		InputStream xmlStream = new ByteArrayInputStream(response.getBytes());
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations where the parser supports it
		try
		{
			// An unsupported feature is ignored without notice; a supported one makes any reply
			// with a DOCTYPE throw SAXException in parse, which is logged below.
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
	            NodeList appListNode = xmlDoc.getElementsByTagName("AppList");
	            if (appListNode != null)
	            {
	            	
		            // An absent AppList gives an empty NodeList, so item(0) returns null and
		            // appList stays empty; any later AppList elements are ignored.
		            Node subNode = appListNode.item(0);
		            if (subNode != null && subNode.hasChildNodes())
		            {
		            	NodeList innerNodes = subNode.getChildNodes();
		            	if (innerNodes != null)
		            	{
		            		for (int i = 0; i < innerNodes.getLength(); ++i)
		            		{
		            			// Each child of AppList with a non-null child list adds one App,
		            			// whatever that child's name.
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
		                    				
		                    				// A null text content becomes an empty string, so the
		                    				// setters never receive null from this loop.
		                    				if (tempNode.getTextContent() != null)
		                    					textContent = tempNode.getTextContent();
		                    				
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
			// Errors are logged, not rethrown, so the request's Execute sees a normal return.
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
