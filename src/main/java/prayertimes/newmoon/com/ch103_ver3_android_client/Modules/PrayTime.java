package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import com.ibm.icu.util.IslamicCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Prayer times from the sun's position (declination and equation of time): Fajr and Isha at a
 * twilight angle per calculation method, Dhuhr at solar noon, Asr by shadow factor, sunrise and
 * sunset at -0.833 degrees (lowered with the elevation). Where a twilight angle is never reached
 * (high latitudes), Fajr and Isha fall back to a part of the night (angle / 60).
 * Methods by index: 0 Jafari, 1 Karachi, 2 ISNA, 3 MWL, 4 Makkah, 5 Egypt, 6 Tehran; others ISNA.
 * Juristic: 0 Shafii (shadow 1), 1 Hanafi (shadow 2).
 */
public class PrayTime {

    public static final String[] NAMES = {"fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "isha"};

    // {fajr angle, maghrib is minutes (0) or angle (1), maghrib value, isha is minutes (0) or angle (1), isha value}
    private static final double[][] METHODS = {
            {16, 1, 4, 1, 14},      // Jafari
            {18, 0, 0, 1, 18},      // Karachi
            {15, 0, 0, 1, 15},      // ISNA
            {18, 0, 0, 1, 17},      // MWL
            {18.5, 0, 0, 0, 90},    // Makkah
            {19.5, 0, 0, 1, 17.5},  // Egypt
            {17.7, 1, 4.5, 1, 14},  // Tehran
    };
    private static final int DEFAULT_METHOD = 2;
    private static final long HOUR = 3600000L;

    public PrayTime() {
    }

    /** Raw offset of the device zone in hours, without daylight saving. */
    public double getBaseTimeZone() {
        return TimeZone.getDefault().getRawOffset() / 3600000.0;
    }

    /** Current offset of the device zone in hours, daylight saving included. */
    public double getTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }

    /** The seven times of the local calendar day of date, in the order of NAMES. */
    public LinkedHashMap<String, Date> getPrayerTimes(Date date, double lat, double lng, double elevation,
                                                      double timeZone, int calcMethod, int juristicMethod) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH) + 1, day = c.get(Calendar.DAY_OF_MONTH);
        double[] hours = computeHours(year, month, day, lat, lng, elevation, timeZone, calcMethod, juristicMethod);

        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month - 1, day);
        long midnight = utc.getTimeInMillis() - Math.round(timeZone * HOUR);
        LinkedHashMap<String, Date> result = new LinkedHashMap<>();
        for (int i = 0; i < NAMES.length; i++) {
            result.put(NAMES[i], new Date(midnight + Math.round(hours[i] * HOUR)));
        }
        return result;
    }

    /** One map per day; index 0 is the day of start. */
    public ArrayList<LinkedHashMap<String, Date>> getPrayerTimesForAPeriod(Date start, int days, double lat, double lng,
                                                                           double elevation, double timeZone,
                                                                           int calcMethod, int juristicMethod) {
        ArrayList<LinkedHashMap<String, Date>> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        for (int i = 0; i < days; i++) {
            list.add(getPrayerTimes(c.getTime(), lat, lng, elevation, timeZone, calcMethod, juristicMethod));
            c.add(Calendar.DATE, 1);
        }
        return list;
    }

    /** A one-entry list: the suhur end (imsak) and iftar (maghrib) of the day of date. */
    public ArrayList<HashMap<String, Object>> getSuhurAndIftarTimesForDay(Date date, double lat, double lng, double elevation,
                                                                          double timeZone, int calcMethod, int juristicMethod) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        list.add(suhurAndIftar(date, lat, lng, elevation, timeZone, calcMethod, juristicMethod));
        return list;
    }

    /**
     * The 30 days of Ramadan of the Hijri year of date, or of the next year once Ramadan has
     * ended.
     */
    public ArrayList<HashMap<String, Object>> getSuhurAndIftarTimes(Date date, double lat, double lng, double elevation,
                                                                    double timeZone, int calcMethod, int juristicMethod) {
        IslamicCalendar islamic = new IslamicCalendar();
        islamic.setTime(date);
        int year = islamic.get(IslamicCalendar.YEAR);
        if (islamic.get(IslamicCalendar.MONTH) > IslamicCalendar.RAMADAN) {
            year++;
        }
        islamic.clear();
        islamic.set(year, IslamicCalendar.RAMADAN, 1);
        Calendar c = Calendar.getInstance();
        c.setTime(islamic.getTime());
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            list.add(suhurAndIftar(c.getTime(), lat, lng, elevation, timeZone, calcMethod, juristicMethod));
            c.add(Calendar.DATE, 1);
        }
        return list;
    }

    private HashMap<String, Object> suhurAndIftar(Date date, double lat, double lng, double elevation,
                                                  double timeZone, int calcMethod, int juristicMethod) {
        LinkedHashMap<String, Date> times = getPrayerTimes(date, lat, lng, elevation, timeZone, calcMethod, juristicMethod);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
        HashMap<String, Object> info = new HashMap<>();
        info.put("date", day.getTime());
        info.put("date_string", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        // Suhur ends 10 minutes before Fajr.
        info.put("imsak_string", hm.format(new Date(times.get("fajr").getTime() - 10 * 60000L)));
        info.put("maghrib_string", hm.format(times.get("maghrib")));
        return info;
    }

    /** Hours after local midnight (in timeZone) of the seven times. */
    double[] computeHours(int year, int month, int day, double lat, double lng, double elevation,
                          double timeZone, int calcMethod, int juristicMethod) {
        double[] m = METHODS[calcMethod >= 0 && calcMethod < METHODS.length ? calcMethod : DEFAULT_METHOD];
        double shadow = juristicMethod == 1 ? 2 : 1;
        double jDate = julianDate(year, month, day) - lng / (15 * 24.0);
        double riseAngle = 0.833 + (elevation > 0 ? 0.0347 * Math.sqrt(elevation) : 0);

        // local solar hours, refined twice from a rough first guess
        double[] t = {5, 6, 12, 13, 18, 18, 18};
        for (int pass = 0; pass < 2; pass++) {
            double[] n = new double[7];
            n[0] = sunAngleTime(jDate, lat, m[0], t[0], true);
            n[1] = sunAngleTime(jDate, lat, riseAngle, t[1], true);
            n[2] = midDay(jDate, t[2]);
            n[3] = asrTime(jDate, lat, shadow, t[3]);
            n[4] = sunAngleTime(jDate, lat, riseAngle, t[4], false);
            n[5] = m[1] == 1 ? sunAngleTime(jDate, lat, m[2], t[5], false) : n[4];
            n[6] = m[3] == 1 ? sunAngleTime(jDate, lat, m[4], t[6], false) : n[4];
            for (int i = 0; i < 7; i++) {
                if (!Double.isNaN(n[i])) t[i] = n[i];
                else if (pass == 1) t[i] = Double.NaN;
            }
        }

        // no sunrise or sunset (polar day or night): a twelve-hour day around noon
        if (Double.isNaN(t[1]) || Double.isNaN(t[4])) {
            t[1] = t[2] - 6;
            t[4] = t[2] + 6;
            if (m[1] != 1) t[5] = t[4];
        }
        if (Double.isNaN(t[3]) || t[3] >= t[4]) t[3] = (t[2] + t[4]) / 2;
        if (m[1] == 0) t[5] = t[4] + m[2] / 60.0;
        if (m[3] == 0) t[6] = t[5] + m[4] / 60.0;

        // twilight angles not reached, or beyond their part of the night: angle-based fallback
        double night = 24 - (t[4] - t[1]);
        double fajrPortion = m[0] / 60.0 * night;
        if (Double.isNaN(t[0]) || t[1] - t[0] > fajrPortion) t[0] = t[1] - fajrPortion;
        if (m[1] == 1) {
            double portion = m[2] / 60.0 * night;
            if (Double.isNaN(t[5]) || t[5] - t[4] > portion) t[5] = t[4] + portion;
        }
        if (m[3] == 1) {
            double portion = m[4] / 60.0 * night;
            if (Double.isNaN(t[6]) || t[6] - t[4] > portion) t[6] = t[4] + portion;
        }

        double shift = timeZone - lng / 15;
        for (int i = 0; i < 7; i++) t[i] += shift;
        return t;
    }

    // Julian day number at 0h UT of the Gregorian date
    static double julianDate(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    // {declination in degrees, equation of time in hours} at Julian day jd
    static double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = fix(357.529 + 0.98560028 * d, 360);
        double q = fix(280.459 + 0.98564736 * d, 360);
        double l = fix(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g), 360);
        double e = 23.439 - 0.00000036 * d;
        double ra = Math.toDegrees(Math.atan2(dcos(e) * dsin(l), dcos(l))) / 15;
        double eqt = q / 15 - fix(ra, 24);
        if (eqt > 12) eqt -= 24;
        if (eqt < -12) eqt += 24;
        double decl = Math.toDegrees(Math.asin(dsin(e) * dsin(l)));
        return new double[]{decl, eqt};
    }

    private static double midDay(double jDate, double hour) {
        double eqt = sunPosition(jDate + hour / 24)[1];
        return fix(12 - eqt, 24);
    }

    // time at which the sun is `angle` degrees below the horizon, before (ccw) or after noon
    private static double sunAngleTime(double jDate, double lat, double angle, double hour, boolean ccw) {
        double decl = sunPosition(jDate + hour / 24)[0];
        double noon = midDay(jDate, hour);
        double cos = (-dsin(angle) - dsin(decl) * dsin(lat)) / (dcos(decl) * dcos(lat));
        double span = Math.toDegrees(Math.acos(cos)) / 15;
        return noon + (ccw ? -span : span);
    }

    private static double asrTime(double jDate, double lat, double shadow, double hour) {
        double decl = sunPosition(jDate + hour / 24)[0];
        double altitude = Math.toDegrees(Math.atan(1 / (shadow + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
        return sunAngleTime(jDate, lat, -altitude, hour, false);
    }

    private static double fix(double a, double b) {
        a = a - b * Math.floor(a / b);
        return a < 0 ? a + b : a;
    }

    private static double dsin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    private static double dcos(double d) {
        return Math.cos(Math.toRadians(d));
    }
}
