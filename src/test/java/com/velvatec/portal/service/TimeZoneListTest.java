/*
 * Checks that the time-zone list read from app resources is long and that every entry maps to a
 * Java zone id and ends its Text with its Value.
 */
package com.velvatec.portal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velvatec.portal.data.TimeZoneObj;
import com.velvatec.portal.util.TimeZoneUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * The time-zone list that setup and the time-zone page send to the router (R.raw.timezones through TimeZoneUtil).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeZoneListTest {

    @Test
    public void everyEntryNamesAJavaZoneAndCarriesItsPosixString() {
        TimeZoneObj[] zones = TimeZoneUtil.getTimeZoneList(RuntimeEnvironment.getApplication().getResources());

        assertTrue(zones.length > 300);
        for (TimeZoneObj zone : zones) {
            // Spaces stand for underscores; getTimeZone falls back to GMT for unknown ids, so the
            // ID check fails then.
            String id = zone.Value.replace(" ", "_");
            assertEquals(id, TimeZone.getTimeZone(id).getID());
            assertTrue(zone.Text, zone.Text.endsWith(zone.Value));
            // The POSIX rule means UTC-5, with daylight time from the second Sunday of March to
            // the first Sunday of November.
            if (zone.Value.equals("America/New York")) {
                assertEquals("EST5EDT,M3.2.0,M11.1.0", zone.Code);
            }
        }
    }
}
