/*
 * Loads the bundled time zone list from a raw resource and converts it into TimeZoneObj objects
 * with Gson.
 */
package com.velvatec.portal.util;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.velvatec.libcore.Utils;
import com.velvatec.portal.data.TimeZoneObj;
import com.razer.wifi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class TimeZoneUtil {

    private final static Gson mGson = Utils.createTypedGson();

    public static TimeZoneObj[] getTimeZoneList(Resources resource) {
        // Reads the whole resource as UTF-8 text in chunks of up to 4096 chars. A read error is
        // printed, and whatever text was read is still parsed.
        InputStream is = resource.openRawResource(R.raw.timezones);
        Writer writer = new StringWriter();
        char[] buffer = new char[4096];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        StringBuilder sb = new StringBuilder(writer.toString());

        // Keeps only the span from the first '[' to the last ']', then quotes the bare keys text,
        // value and code so Gson receives JSON. If the text has no '[', indexOf returns -1 and
        // substring throws.
        String jsonString = sb.substring(sb.indexOf("["), sb.lastIndexOf("]") + 1)
                .replace("text:", "\"text\":")
                .replace("value:", "\"value\":")
                .replace("code:", "\"code\":");
        TimeZoneObj[] list = mGson.fromJson(jsonString, TimeZoneObj[].class);
        return list;
    }
}
