/*
 * Converts between weekday numbers 1 (Sun) to 7 (Sat), the three-letter names in WEEKDAY_SHORT and
 * one-letter labels. The parsing methods scan the input string for each three-letter name in
 * Sunday-to-Saturday order. Their output therefore follows week order, whatever order or
 * separators the input uses.
 */
package com.velvatec.portal.util;

import com.google.common.primitives.Ints;
import com.velvatec.libcore.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WeekdayTextUtil {
    public static final String SUN_SHORT = "Sun";
    public static final String MON_SHORT = "Mon";
    public static final String TUE_SHORT = "Tue";
    public static final String WED_SHORT = "Wed";
    public static final String THU_SHORT = "Thu";
    public static final String FRI_SHORT = "Fri";
    public static final String SAT_SHORT = "Sat";
    /**
     * The scanning methods below walk this array in order, which fixes Sunday-first order in their
     * results.
     */
    public static final String[] WEEKDAY_SHORT = { SUN_SHORT , MON_SHORT, TUE_SHORT, WED_SHORT, THU_SHORT, FRI_SHORT, SAT_SHORT};

    /**
     * Any number outside 1..7 falls through the switch and yields the empty string.
     */
    public static String getWeekdayText(int nWeekDay) {
        String strWeekDay= "";
        switch(nWeekDay) {
            case 1:
                strWeekDay = SUN_SHORT;
                break;
            case 2:
                strWeekDay = MON_SHORT;
                break;
            case 3:
                strWeekDay = TUE_SHORT;
                break;
            case 4:
                strWeekDay = WED_SHORT;
                break;
            case 5:
                strWeekDay = THU_SHORT;
                break;
            case 6:
                strWeekDay = FRI_SHORT;
                break;
            case 7:
                strWeekDay = SAT_SHORT;
                break;
        }
        return strWeekDay;
    }

    /**
     * Inverse of getWeekdayText. Text that matches no name keeps the default 1. A null argument
     * throws NullPointerException, because a switch on a String dereferences it.
     */
    public static int getTextDay(String strDay) {
        int nDay = 1;  // default is sunday.
        switch (strDay) {
            case SUN_SHORT:
                nDay = 1;
                break;
            case MON_SHORT:
                nDay = 2;
                break;
            case TUE_SHORT:
                nDay = 3;
                break;
            case WED_SHORT:
                nDay = 4;
                break;
            case THU_SHORT:
                nDay = 5;
                break;
            case FRI_SHORT:
                nDay = 6;
                break;
            case SAT_SHORT:
                nDay = 7;
                break;
        }
        return nDay;
    }

    // Using weekday short string ex. Sun, Mon..
    public static int[] textToWeekdays(String strWeekday) {
        ArrayList<Integer> nList = new ArrayList<Integer>();
        for (String day : WEEKDAY_SHORT) {
            // Plain case-sensitive substring test. "Wed,Mon,Wed" yields [2, 4], duplicates
            // collapse, and "mon" matches nothing. A null input throws here.
            if (strWeekday.contains(day)) {
                nList.add(getTextDay(day));
            }
        }
        return Ints.toArray(nList);
    }

    /**
     * Same scan as textToWeekdays, but returns the list itself instead of an int array.
     */
    public static List<Integer> textToWeekdaysKey(String strWeekday) {
        ArrayList<Integer> nList = new ArrayList<Integer>();
        for (String day : WEEKDAY_SHORT) {
            if (strWeekday.contains(day)) {
                nList.add(getTextDay(day));
            }
        }
        return nList;
    }

    // Translate weekday to S M T W T F S
    public static String weekdaytoShortString(String strWeekDay) {
        String strResult;
        if (StringUtils.isBlank(strWeekDay)) {
            strResult = "";
        }
        else {
            strResult = "";
            // Example: "Mon Wed Sat" becomes "MWS". Blank input returns "" without scanning.
            for (String day : WEEKDAY_SHORT) {
                if (strWeekDay.contains(day)) {
                    strResult += getDayText(day);
                }
            }
        }
        return strResult;
    }

    /**
     * Sun and Sat both give "S", and Tue and Thu both give "T", so a label string cannot be mapped
     * back to days. Unknown text gives "".
     */
    public static String getDayText(String strDay) {
        String strResult = "";
        switch(strDay) {
            case SUN_SHORT:
                strResult = "S";
                break;
            case MON_SHORT:
                strResult = "M";
                break;
            case TUE_SHORT:
                strResult = "T";
                break;
            case WED_SHORT:
                strResult = "W";
                break;
            case THU_SHORT:
                strResult = "T";
                break;
            case FRI_SHORT:
                strResult = "F";
                break;
            case SAT_SHORT:
                strResult = "S";
                break;
        }
        return strResult;
    }
}
