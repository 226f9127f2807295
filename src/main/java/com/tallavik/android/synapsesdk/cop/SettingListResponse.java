/*
 * Builds a list of Setting objects from a settings list reply, one for each Setting element, in
 * document order.
 */
package com.tallavik.android.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.tallavik.android.synapsesdk.Setting;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings list reply: one Setting element (Name, Path, Data) per stored setting.
 */
public class SettingListResponse extends CopResponse
{
    private final List<Setting> m_settings = new ArrayList<Setting>();

    @Override
    protected void Parse(RootElement root)
    {
        Element setting = root.getChild("Setting");
        setting.setStartElementListener(new StartElementListener()
        {
            @Override
            public void start(Attributes attributes)
            {
                // A new Setting is added at the start of each element, so the child listeners
                // below always write into the entry being parsed.
                m_settings.add(new Setting());
            }
        });
        setting.getChild("Name").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                last().Name = body;
            }
        });
        setting.getChild("Path").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                last().Path = body;
            }
        });
        setting.getChild("Data").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                last().Data = body;
            }
        });
    }

    /**
     * Never sees an empty list, because the child listeners fire only inside a Setting element,
     * after its start listener has added an entry.
     */
    private Setting last()
    {
        return m_settings.get(m_settings.size() - 1);
    }

    public List<Setting> GetSettings()
    {
        // Returns the live list, not a copy; a reply with no Setting elements gives an empty list.
        return m_settings;
    }
}
