/*
 * Fills its public fields from the RequestStatus element of a COP reply while that reply is
 * parsed.
 */
package com.tallavik.android.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The RequestStatus block of a COP reply. Each ErrorList/Error/ErrorCode is collected; a reply
 * without any counts as a success.
 */
public class CopRequestStatus
{
    public List<Integer> ErrorCodes = new ArrayList<Integer>();
    public String Errno;
    public String Message;
    public long Timestamp;
    public String Server;

    /**
     * Only registers listeners on the given element. The fields are set later, while the document
     * is parsed, so this must run before parsing starts and the fields must be read after it ends.
     */
    public void Parse(Element requestStatus)
    {
        requestStatus.getChild("Errno").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                Errno = body;
            }
        });
        requestStatus.getChild("Message").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                Message = body;
            }
        });
        requestStatus.getChild("ErrorList").getChild("Error").getChild("ErrorCode").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                try {
                    // The text is trimmed so that surrounding whitespace still parses. Text that
                    // is not a number is kept as -1, so the reply still has an error code and does
                    // not count as a success. Example: " 4114 " gives 4114, and "abc" gives -1.
                    ErrorCodes.add(Integer.parseInt(body.trim()));
                } catch (NumberFormatException ex) {
                    ErrorCodes.add(-1);
                }
            }
        });
        requestStatus.getChild("Timestamp").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                try {
                    // A timestamp that does not parse leaves the field at its previous value,
                    // which is 0 if it was never set.
                    Timestamp = Long.parseLong(body.trim());
                } catch (NumberFormatException ignored) {
                }
            }
        });
        requestStatus.getChild("Server").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                Server = body;
            }
        });
    }
}
