package com.valsario.prayertimes.Modules;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The 24 solar terms (节气) of a year: the days, in China's time, on which the sun's apparent
 * ecliptic longitude reaches a multiple of 15°, from 小寒 (285°) to 冬至 (270°). The sun's place is
 * the low-accuracy solar theory of Meeus' Astronomical Algorithms (about 0.01°, a quarter hour).
 */
public class ChineseSolarTerms {

    public static final String[] TERM_NAMES = {
            "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
            "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};

    private static final double TROPICAL_YEAR = 365.2422;
    /** Terrestrial time less universal time, in days (about 69 s in this era). */
    private static final double DELTA_T = 69.0 / 86400.0;

    /**
     * 24 maps {"name": String, "year", "month" (1-12), "day": Integer}, in the order of the year.
     */
    public static ArrayList<HashMap<String, Object>> getSolarTermsForYear(int year) {
        ArrayList<HashMap<String, Object>> terms = new ArrayList<>();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        double jan6 = julianDay(year, 1, 6.0);
        for (int k = 0; k < 24; k++) {
            double target = (285 + 15 * k) % 360;
            double jde = jan6 + k * TROPICAL_YEAR / 24;
            for (int i = 0; i < 50; i++) {
                double d = normalize(target - apparentSolarLongitude(jde) + 180) - 180;
                jde += d * TROPICAL_YEAR / 360;
                if (Math.abs(d) < 1e-7) {
                    break;
                }
            }
            double jdUT = jde - DELTA_T;
            cal.setTimeInMillis(Math.round((jdUT - 2440587.5) * 86400000.0));
            HashMap<String, Object> info = new HashMap<>();
            info.put("name", TERM_NAMES[k]);
            info.put("year", cal.get(Calendar.YEAR));
            info.put("month", cal.get(Calendar.MONTH) + 1);
            info.put("day", cal.get(Calendar.DAY_OF_MONTH));
            terms.add(info);
        }
        return terms;
    }

    /**
     * Apparent geocentric longitude of the sun in degrees, for a Julian ephemeris day.
     */
    static double apparentSolarLongitude(double jde) {
        double t = (jde - 2451545.0) / 36525.0;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
                + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        return normalize(l0 + c - 0.00569 - 0.00478 * Math.sin(omega));
    }

    private static double normalize(double degrees) {
        double d = degrees % 360;
        return d < 0 ? d + 360 : d;
    }

    /**
     * Julian day of a Gregorian date (day may carry a fraction), after Meeus.
     */
    private static double julianDay(int year, int month, double day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }
}
