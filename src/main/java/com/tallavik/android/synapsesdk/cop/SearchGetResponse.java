/*
 * Builds a map from a social search reply, keyed by each entry's key attribute with the entry's
 * text as value. Only children of externalids named with the tag given at construction are read.
 */
package com.tallavik.android.synapsesdk.cop;

import android.sax.RootElement;
import android.sax.TextElementListener;

import org.xml.sax.Attributes;

import java.util.HashMap;
import java.util.Map;

/**
 * A social search reply: externalids/&lt;tag key="social id"&gt;user id&lt;/tag&gt; entries,
 * with the tag the request used.
 */
public class SearchGetResponse extends CopResponse
{
    private final String m_tag;
    private final Map<String, String> m_items = new HashMap<String, String>();

    public SearchGetResponse(String tag)
    {
        m_tag = tag;
    }

    @Override
    protected void Parse(RootElement root)
    {
        root.getChild("externalids").getChild(m_tag).setTextElementListener(new TextElementListener()
        {
            // Shared between start and end; this works because a matching element's start always
            // runs before its own end.
            private String m_key;

            @Override
            public void start(Attributes attributes)
            {
                m_key = attributes.getValue("key");
            }

            @Override
            public void end(String body)
            {
                // A repeated key keeps the last value, and an entry without a key attribute is
                // stored under a null key.
                m_items.put(m_key, body);
            }
        });
    }

    public Map<String, String> GetItems()
    {
        return m_items;
    }
}
