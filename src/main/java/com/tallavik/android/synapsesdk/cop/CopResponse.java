/*
 * Parses a COP XML reply and reports success from its request status. Parse builds a SAX element
 * tree rooted at COP and lets subclasses add their own elements through the Parse(RootElement)
 * hook. It then hands the Status and RequestStatus elements to their holders, runs one parse, and
 * finally runs the ParseXml hook on the raw text. Success means the RequestStatus error code list
 * is empty.
 */
package com.tallavik.android.synapsesdk.cop;

import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.Logger;

import org.xml.sax.SAXException;

public class CopResponse
{
    private CopStatus m_status;
    private CopRequestStatus m_requestStatus;

    public CopResponse()
    {
        m_status = new CopStatus();
        m_requestStatus = new CopRequestStatus();
    }
    public void Parse(String responseXml)
    {
        RootElement responseRoot = new RootElement("COP");
        Parse(responseRoot);
        Element status = responseRoot.getChild("Status");
        m_status.Parse(status);
        Element requestStatus = responseRoot.getChild("RequestStatus");
        m_requestStatus.Parse(requestStatus);

        try
        {
            Xml.parse(responseXml, responseRoot.getContentHandler());
        }
        catch (SAXException ex)
        {
            Logger.e("CopResponse", "Failed to parse response", ex);
            // A malformed reply adds 422 to the error codes, which makes IsSucces return false.
            m_requestStatus.ErrorCodes.add(422);
        }

        // This hook runs even after a parse failure, so overrides must cope with malformed text.
        ParseXml(responseXml);
    }
    protected void Parse(RootElement responseRoot)
    {
        //do nothing, for derived classes to override
    }
    protected void ParseXml(String responseXml)
    {
        //do nothing, for derived classes to override
    }
    public boolean IsSucces()
    {
        return m_requestStatus.ErrorCodes.isEmpty();
    }
    public boolean IsTokenValid() {
        boolean isValid = !m_requestStatus.ErrorCodes.contains(CopException.CopError.AUTHENTICATION_FAILED.GetErrorCode());
        return isValid;
    }
    public CopStatus GetStatus()
    {
        return m_status;
    }
    public CopRequestStatus GetRequestStatus()
    {
        return m_requestStatus;
    }
    public int GetFirstError()
    {
        // 0 is returned when there are no error codes.
        int errorCode = 0;
        if(m_requestStatus.ErrorCodes.size() > 0) {
            errorCode = m_requestStatus.ErrorCodes.get(0);
        }
        return errorCode;
    }
}
