/*
 * Checks that ChineseSolarTerms places 2024's 24 terms on the dates of a fixed table, and that
 * ChineseDateHelper gives the dragon boat festival only in the regular fifth month of 2009, not
 * the leap one.
 */
package com.valsario.prayertimes.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;

public class ChineseSolarTermsTest {

    /** 2024's terms in Beijing time, as the Hong Kong Observatory's almanac lists them. */
    private static final int[][] ALMANAC_2024 = {
            {1, 6}, {1, 20}, {2, 4}, {2, 19}, {3, 5}, {3, 20}, {4, 4}, {4, 19}, {5, 5}, {5, 20}, {6, 5}, {6, 21},
            {7, 6}, {7, 22}, {8, 7}, {8, 22}, {9, 7}, {9, 22}, {10, 8}, {10, 23}, {11, 7}, {11, 22}, {12, 6}, {12, 21}};

    @Test
    public void termsOf2024MatchTheAlmanac() {
        // The list must come in calendar order starting with the early-January term, so entry i
        // lines up with ALMANAC_2024[i], and entries 5 and 23 land on 3/20 and 12/21.
        ArrayList<HashMap<String, Object>> terms = ChineseSolarTerms.getSolarTermsForYear(2024);
        assertEquals(24, terms.size());
        for (int i = 0; i < 24; i++) {
            HashMap<String, Object> t = terms.get(i);
            // A label with the term's name and computed date, so a failing assertion shows which
            // term was off.
            String at = t.get("name") + " " + t.get("month") + "/" + t.get("day");
            assertEquals(at, 2024, t.get("year"));
            // Months in the map are 1-based, matching the table; the boxed Integer is compared by
            // value with the int from the table.
            assertEquals(at, ALMANAC_2024[i][0], t.get("month"));
            assertEquals(at, ALMANAC_2024[i][1], t.get("day"));
        }
        assertEquals("春分", terms.get(5).get("name"));
        assertEquals("冬至", terms.get(23).get("name"));
    }

    @Test
    public void aLeapMonthsDayIsNoFestival() {
        Calendar day = Calendar.getInstance();
        // Noon keeps the instant well inside that calendar day, even though the helper receives a
        // Date built in the default time zone.
        day.set(2009, Calendar.MAY, 28, 12, 0);
        assertEquals("端午", ChineseDateHelper.getFestivalWithGregorianDate(day.getTime()));
        // 2009 has a leap fifth month: its fifth day is no dragon boat festival
        day.set(2009, Calendar.JUNE, 27, 12, 0);
        assertNull(ChineseDateHelper.getFestivalWithGregorianDate(day.getTime()));
    }
}
