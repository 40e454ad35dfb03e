/*
 * Tests DateHelper's conversion between Date and text with a numeric zone offset, and its split of
 * a date into Gregorian or Hijri fields. Before each test the default zone is set to Asia/Shanghai
 * (UTC+8), and it is restored afterwards. Both the formatter and Calendar read the default zone,
 * so the expected "+0800" depends on that setting.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.*;

public class DateHelperTest {
    /**
     * Default zone found before each test; restore() puts it back so later tests in the same JVM
     * see it unchanged.
     */
    private TimeZone saved;

    @Before
    public void shanghai() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void stringConversionsRoundTrip() {
        Calendar c = Calendar.getInstance();
        // clear() also zeroes the milliseconds, so the string, which holds whole seconds, parses
        // back to an equal Date.
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 14, 30, 15);
        String s = DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(c.getTime());
        assertEquals("2024-03-05T14:30:15+0800", s);
        assertEquals(c.getTime(), DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(s));
        // another zone in the string is the same instant
        assertEquals(c.getTime(), DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate("2024-03-05T06:30:15+0000"));
        // Empty and null input both give null rather than throwing.
        assertNull(DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(""));
        assertNull(DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(null));
    }

    @Test
    public void gregorianAndHijriComponents() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2023, Calendar.MARCH, 23, 9, 41);
        Date date = c.getTime();
        DateComponents g = DateHelper.getDateComponents(date, false);
        // The week number comes from the same default Calendar, so the expected value follows
        // whichever day the locale starts a week on.
        assertArrayEquals(new int[]{2023, 3, 23, 9, 41, c.get(Calendar.WEEK_OF_YEAR)},
                new int[]{g.year, g.month, g.day, g.hour, g.minute, g.weekNumber});
        // the civil Hijri calendar: 23 March 2023 is 1 Ramadan (month 9) 1444
        DateComponents h = DateHelper.getDateComponents(date, true);
        assertArrayEquals(new int[]{1444, 9, 1}, new int[]{h.year, h.month, h.day});
    }
}
