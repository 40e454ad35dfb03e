/*
 * Checks PrayTime's astronomical prayer times against almanac values and against each other.
 * getPrayerTimes takes a date, latitude, longitude, altitude, zone hours, a calculation method
 * index and an Asr (juristic) index. It returns seven named times. Comparisons allow one or two
 * minutes because almanacs round to the minute. The default zone is set to UTC around each test,
 * so day boundaries and the SimpleDateFormat output in the Ramadan test agree with the utc()
 * helper.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import static org.junit.Assert.*;

public class PrayTimeTest {
    private final PrayTime prayTime = new PrayTime();
    /**
     * Default zone before each test; restore() puts it back.
     */
    private TimeZone saved;

    @Before
    public void utc() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    /**
     * Builds a UTC instant. m is a month counted from 1 and is shifted because Calendar counts
     * from 0. clear() keeps seconds and milliseconds at zero.
     */
    private static Date utc(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, m - 1, d, h, min);
        return c.getTime();
    }

    private static void near(Date expected, Date actual, double minutes) {
        // The tolerance in minutes is turned into the milliseconds that getTime() compares, e.g. 2
        // minutes gives 120000 ms.
        assertEquals(expected.getTime(), actual.getTime(), minutes * 60000);
    }

    @Test
    public void sevenTimesInOrderAtSolarNoonAndAlmanacSunriseSunset() {
        // Greenwich, 21 June 2024: sunrise 03:43, solar noon 12:02, sunset 20:21 UTC (almanac)
        LinkedHashMap<String, Date> t = prayTime.getPrayerTimes(utc(2024, 6, 21, 9, 0), 51.4779, 0, 0, 0, 3, 0);
        // Keys come back in this fixed order, which the ordering loop below relies on.
        assertEquals(Arrays.asList("fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "isha"), new ArrayList<>(t.keySet()));
        near(utc(2024, 6, 21, 3, 43), t.get("sunrise"), 2);
        near(utc(2024, 6, 21, 12, 2), t.get("dhuhr"), 1);
        near(utc(2024, 6, 21, 20, 21), t.get("sunset"), 2);
        // Under method 3 sunset and maghrib are separate Date objects of equal value, so changing
        // one of them cannot alter the other.
        assertNotSame(t.get("sunset"), t.get("maghrib"));
        assertEquals(t.get("sunset"), t.get("maghrib"));
        Date last = null;
        for (Date d : t.values()) {
            if (last != null) assertFalse(d.before(last));
            last = d;
        }
        // 3 November: equation of time +16.4 min, so noon at 0 degrees is 11:43.6 UTC; the zone argument
        // shifts nothing but the day boundary: 120 degrees east in UTC+8 gives the same clock minute
        near(utc(2024, 11, 3, 11, 44), prayTime.getPrayerTimes(utc(2024, 11, 3, 12, 0), 30, 0, 0, 0, 2, 0).get("dhuhr"), 1);
        // 120 degrees east is 8 hours ahead of Greenwich, so 11:44 becomes 03:44 UTC.
        near(utc(2024, 11, 3, 3, 44), prayTime.getPrayerTimes(utc(2024, 11, 3, 12, 0), 30, 120, 0, 8, 2, 0).get("dhuhr"), 1);
    }

    @Test
    public void methodsAndSchools() {
        Date day = utc(2024, 3, 20, 12, 0);
        LinkedHashMap<String, Date> shafii = prayTime.getPrayerTimes(day, 21.42, 39.83, 0, 3, 4, 0);
        LinkedHashMap<String, Date> hanafi = prayTime.getPrayerTimes(day, 21.42, 39.83, 0, 3, 4, 1);
        // Hanafi Asr begins when a shadow reaches twice an object's length and Shafi'i Asr at once
        // its length, so the Hanafi time is more than 30 minutes later here.
        assertTrue(hanafi.get("asr").getTime() - shafii.get("asr").getTime() > 30 * 60000);
        // Makkah: isha 90 minutes after maghrib
        assertEquals(90 * 60000, shafii.get("isha").getTime() - shafii.get("maghrib").getTime());
        // Jafari and Tehran: maghrib at a depression angle, after sunset
        LinkedHashMap<String, Date> jafari = prayTime.getPrayerTimes(day, 35.7, 51.4, 0, 3.5, 0, 0);
        assertTrue(jafari.get("maghrib").after(jafari.get("sunset")));
        // a steeper fajr angle is earlier: Egypt 19.5 before ISNA 15
        assertTrue(prayTime.getPrayerTimes(day, 30, 31, 0, 2, 5, 0).get("fajr")
                .before(prayTime.getPrayerTimes(day, 30, 31, 0, 2, 2, 0).get("fajr")));
    }

    @Test
    public void highLatitudesStillGiveOrderedTimes() {
        // Oslo in June never reaches 18 degrees of twilight; Svalbard has midnight sun
        for (double lat : new double[]{59.9, 78.2}) {
            // Method 1 with Hanafi Asr at both latitudes. The only demand is that all seven times
            // exist and none comes before the one listed ahead of it.
            LinkedHashMap<String, Date> t = prayTime.getPrayerTimes(utc(2024, 6, 21, 12, 0), lat, 10.7, 0, 1, 3, 1);
            Date last = null;
            for (Date d : t.values()) {
                assertNotNull(d);
                if (last != null) assertFalse(d.before(last));
                last = d;
            }
        }
    }

    @Test
    public void periodStartsOnTheGivenDay() {
        ArrayList<LinkedHashMap<String, Date>> week = prayTime.getPrayerTimesForAPeriod(utc(2024, 6, 21, 9, 0), 7, 51.4779, 0, 0, 0, 3, 0);
        assertEquals(7, week.size());
        assertEquals(prayTime.getPrayerTimes(utc(2024, 6, 21, 9, 0), 51.4779, 0, 0, 0, 3, 0), week.get(0));
        // The seventh day is 27 June, when noon falls about a minute later than on the 21st.
        near(utc(2024, 6, 27, 12, 3), week.get(6).get("dhuhr"), 1);
    }

    @Test
    public void ramadanHasThirtyDays() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Starting from 1 February 2024, the coming Ramadan is listed: 30 entries, and the first
        // falls on 1 Ramadan by the civil Hijri calendar.
        ArrayList<HashMap<String, Object>> month = prayTime.getSuhurAndIftarTimes(utc(2024, 2, 1, 12, 0), 34.22, 108.95, 0, 8, 2, 0);
        assertEquals(30, month.size());
        DateComponents first = DateHelper.getDateComponents((Date) month.get(0).get("date"), true);
        assertEquals(9, first.month);
        assertEquals(1, first.day);
        // date_string is the date formatted yyyy-MM-dd in the default zone, here UTC.
        assertEquals(f.format(month.get(29).get("date")), month.get(29).get("date_string"));
        // after Ramadan ends the next year's Ramadan is listed
        ArrayList<HashMap<String, Object>> next = prayTime.getSuhurAndIftarTimes(utc(2024, 5, 1, 12, 0), 34.22, 108.95, 0, 8, 2, 0);
        // From 1 May 2024, after Ramadan has ended, the list moves on to Ramadan 2025.
        assertEquals("2025", ((String) next.get(0).get("date_string")).substring(0, 4));

        HashMap<String, Object> day = prayTime.getSuhurAndIftarTimesForDay(utc(2024, 3, 20, 12, 0), 34.22, 108.95, 0, 8, 2, 0).get(0);
        LinkedHashMap<String, Date> t = prayTime.getPrayerTimes(utc(2024, 3, 20, 12, 0), 34.22, 108.95, 0, 8, 2, 0);
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        assertEquals("2024-03-20", day.get("date_string"));
        // Imsak is fajr minus 600000 ms, ten minutes, formatted HH:mm.
        assertEquals(hm.format(new Date(t.get("fajr").getTime() - 600000)), day.get("imsak_string"));
        assertEquals(hm.format(t.get("maghrib")), day.get("maghrib_string"));
        // 20 March 2024 is a Wednesday, so the Date's toString starts with "Wed".
        assertTrue(day.get("date").toString().startsWith("Wed"));
    }
}
