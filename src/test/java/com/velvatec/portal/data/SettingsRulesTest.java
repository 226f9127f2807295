/*
 * Checks the rules behind the settings pages at their edges, case by case. These rules are SSID
 * and WPA2 password lengths, IPv4 and MAC formats, weekday text in both directions, band names
 * from the cloud, and which security strings count as open. Access points are built straight from
 * a cloud response object, so only its Security field changes between cases.
 */
package com.velvatec.portal.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velvatec.portal.service.cloud.response.NetInfoRespAp;
import com.velvatec.portal.util.Validator;
import com.velvatec.portal.util.WeekdayTextUtil;

import org.junit.Test;

import java.util.UUID;

/** The rules that the settings pages rest on: their checks, weekday text, bands and security. */
public class SettingsRulesTest {

    @Test
    public void ssidsAreTwoToThirtyTwoCharacters() {
        // Bounds are inclusive: lengths 2 and 32 pass, 1 and 33 fail, and null is refused without
        // an exception.
        assertFalse(Validator.validateSsid("A"));
        assertTrue(Validator.validateSsid("Ab"));
        assertTrue(Validator.validateSsid(repeat('s', 32)));
        assertFalse(Validator.validateSsid(repeat('s', 33)));
        assertFalse(Validator.validateSsid(null));
    }

    @Test
    public void wpa2PasswordsAreEightToSixtyThreeAsciiCharacters() {
        // Lengths 7 and 64 fail while 8 and 63 pass; the last case is 9 characters long yet fails
        // because of its non-ASCII letter.
        assertFalse(Validator.validateWpa2Password("1234567"));
        assertTrue(Validator.validateWpa2Password("12345678"));
        assertTrue(Validator.validateWpa2Password(repeat('p', 63)));
        assertFalse(Validator.validateWpa2Password(repeat('p', 64)));
        assertFalse(Validator.validateWpa2Password("pässwort1"));
    }

    @Test
    public void staticAddressesAndMacsOfTheEditPages() {
        assertTrue(Validator.validateIPAddress("192.168.1.254"));
        // An octet of 256 fails, as do three octets instead of four.
        assertFalse(Validator.validateIPAddress("192.168.1.256"));
        assertFalse(Validator.validateIPAddress("192.168.1"));
        // Mixed case and colon, dash or space separators all pass, but five groups or a blank
        // string do not.
        assertTrue(Validator.validateMac("aa:BB-cc dd:ee:ff"));
        assertFalse(Validator.validateMac("aa:bb:cc:dd:ee"));
        assertFalse(Validator.validateMac(" "));
    }

    @Test
    public void weekdayTextBothWays() {
        // Days run from 1 for Sunday to 7 for Saturday; 8 gives an empty string, while unknown
        // text maps back to 1.
        assertEquals("Sun", WeekdayTextUtil.getWeekdayText(1));
        assertEquals("Sat", WeekdayTextUtil.getWeekdayText(7));
        assertEquals("", WeekdayTextUtil.getWeekdayText(8));
        assertEquals(7, WeekdayTextUtil.getTextDay("Sat"));
        assertEquals(1, WeekdayTextUtil.getTextDay("Someday"));
        // Parsing returns Monday as 2 and Wednesday as 4 in ascending order, even though the text
        // lists Wednesday first, and it ignores the trailing space.
        assertArrayEquals(new int[]{2, 4}, WeekdayTextUtil.textToWeekdays("Wed Mon "));
        // The short form is each day's first letter in the given order: Thu Sun Tue gives STT, and
        // blank input gives an empty string.
        assertEquals("STT", WeekdayTextUtil.weekdaytoShortString("Thu Sun Tue"));
        assertEquals("", WeekdayTextUtil.weekdaytoShortString(" "));
    }

    @Test
    public void bandsAsTheCloudNamesThem() {
        // Lookup ignores case, as 2.4g shows, and round-trips asString. Unknown names and null
        // fall back to WIFI_BAND_UNDEFINED.
        assertSame(WifiBand.WIFI_BAND_24G, WifiBand.create("2.4g"));
        assertSame(WifiBand.WIFI_BAND_5G, WifiBand.create(WifiBand.WIFI_BAND_5G.asString()));
        assertSame(WifiBand.WIFI_BAND_UNDEFINED, WifiBand.create("5G_HD"));
        assertSame(WifiBand.WIFI_BAND_UNDEFINED, WifiBand.create(null));
    }

    @Test
    public void openAndNoneAreUnsecured_anyOtherSecurityIsSecured() {
        // Upper-case OPEN and lower-case none both count as unsecured.
        assertFalse(accessPoint("OPEN").isSecure());
        assertFalse(accessPoint("none").isSecure());
        assertTrue(accessPoint("WPA2PSK").isSecure());
    }

    /**
     * Gives each access point a fresh random Id and the 2.4G band, so the cases differ only in
     * Security.
     */
    private static AccessPoint accessPoint(String security) {
        NetInfoRespAp ap = new NetInfoRespAp();
        ap.Id = UUID.randomUUID().toString();
        ap.Security = security;
        ap.Band = "2.4G";
        return new AccessPoint(ap);
    }

    private static String repeat(char c, int n) {
        // new char[n] holds n zero chars, and each is replaced by c.
        return new String(new char[n]).replace('\0', c);
    }
}
