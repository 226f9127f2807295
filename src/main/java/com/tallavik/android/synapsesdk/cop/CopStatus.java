/*
 * Fills Errno and Message from the Status element of a COP reply.
 */
package com.tallavik.android.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;

/**
 * The Status block of a COP reply.
 */
public class CopStatus
{
    public String Errno;
    public String Message;

    /**
     * Registers listeners only, so it must run before the reply is parsed; a child element absent
     * from the reply leaves its field null.
     */
    public void Parse(Element status)
    {
        status.getChild("Errno").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                Errno = body;
            }
        });
        status.getChild("Message").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                Message = body;
            }
        });
    }
}
