/*
 * Works out which prayer window the current time falls in, and whether the user has started or
 * finished that prayer. It computes today's prayer times from the stored location and calculation
 * settings, and shifts each time by the user's per-prayer second delta. It then reads today's row
 * from the days table in the user database and compares the window's prayer with the start and
 * duration columns that are filled. The userDB handle is shared state: openUserDB must run before
 * exeUserDBQSL or closeUserDB, while getCurrentPrayingInfo opens and closes the database itself.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PrayerTimeCheckPrayerHelper
{
    private Context context;

    private PrayTime prayTime;
    private SQLiteDatabase userDB;

    public PrayerTimeCheckPrayerHelper(Context context)
    {
        this.context = context;
        prayTime = new PrayTime();
    }

    /**
     * Returns "type" as "none", "ongoing" or "should_show", and "prayer_name", which is empty for
     * none. Only ongoing also carries "prayer_start_date", the parsed start recorded in the
     * database.
     */
    public Map<String, Object> getCurrentPrayingInfo()
    {
        Map<String, Object> prayingInfo = new HashMap<>();
        String prayingName;

        Date currentTime = new Date();
        int calcMethod = UserSettings.getCalculationMethod(context);
        int juristicMethod = UserSettings.getJuristicMethod(context);

        Map<String, Double> locCord = UserSettings.getLatestLocation(context);
        // Unboxing into double throws NullPointerException if the stored location lacks any of
        // these three keys.
        double lat = locCord.get("latitude");
        double log = locCord.get("longitude");
        double alt = locCord.get("altitude");

        // prayer time from generator
        LinkedHashMap<String, Date> prayerTimesSet = prayTime.getPrayerTimes(currentTime, lat, log, alt,
                prayTime.getBaseTimeZone(), calcMethod, juristicMethod);
        // Each Date in the map is moved by its delta in seconds times 1000, so the window checks
        // below use the adjusted times.
        prayerTimesSet = PrayerTimeHelper.offsetPrayerTimeWithAdjustValues(context, prayerTimesSet);

        // fetch current prayer from database
        Map<String, Object> databasePrayerValues = new HashMap<>();

        DateComponents currentDateComps = DateHelper.getDateComponents(currentTime, false);
        int currentYear = currentDateComps.year;
        int currentMonth = currentDateComps.month;
        int currentDay = currentDateComps.day;

        openUserDB();

        String sql_fetchTodayPrayer = "SELECT * FROM days WHERE year = ? AND month = ? AND day = ? LIMIT 1";
        Cursor cursor = userDB.rawQuery(sql_fetchTodayPrayer, new String[]{String.valueOf(currentYear), String.valueOf(currentMonth), String.valueOf(currentDay)});

        // With LIMIT 1 this runs at most once. When no row exists, databasePrayerValues stays
        // empty and the current prayer reads as not started.
        while(cursor.moveToNext())
        {
            int year = cursor.getInt(cursor.getColumnIndex("year"));
            int month = cursor.getInt(cursor.getColumnIndex("month"));
            int day = cursor.getInt(cursor.getColumnIndex("day"));
            String fajrStartDate = cursor.getString(cursor.getColumnIndex("fajr_start"));
            String dhuhrStartDate = cursor.getString(cursor.getColumnIndex("dhuhr_start"));
            String asrStartDate = cursor.getString(cursor.getColumnIndex("asr_start"));
            String maghribStartDate = cursor.getString(cursor.getColumnIndex("maghrib_start"));
            String ishaStartDate = cursor.getString(cursor.getColumnIndex("isha_start"));
            int fajrDuration = cursor.getInt(cursor.getColumnIndex("fajr_duration"));
            int dhuhrDuration = cursor.getInt(cursor.getColumnIndex("dhuhr_duration"));
            int asrDuration = cursor.getInt(cursor.getColumnIndex("asr_duration"));
            int maghribDuration = cursor.getInt(cursor.getColumnIndex("maghrib_duration"));
            int ishaDuration = cursor.getInt(cursor.getColumnIndex("isha_duration"));

            databasePrayerValues.put("year", year);
            databasePrayerValues.put("month", month);
            databasePrayerValues.put("day", day);
            // Null start columns and zero durations are left out, so the presence of a key alone
            // marks a prayer as started or done. A stored duration of 0 therefore counts as not
            // done.
            if(fajrStartDate != null)
            {
                databasePrayerValues.put("fajr_start", DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(fajrStartDate));
            }
            if(dhuhrStartDate != null)
            {
                databasePrayerValues.put("dhuhr_start", DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(dhuhrStartDate));
            }
            if(asrStartDate != null)
            {
                databasePrayerValues.put("asr_start", DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(asrStartDate));
            }
            if(maghribStartDate != null)
            {
                databasePrayerValues.put("maghrib_start", DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(maghribStartDate));
            }
            if(ishaStartDate != null)
            {
                databasePrayerValues.put("isha_start", DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(ishaStartDate));
            }
            if(fajrDuration != 0)
            {
                databasePrayerValues.put("fajr_duration", fajrDuration);
            }
            if(dhuhrDuration != 0)
            {
                databasePrayerValues.put("dhuhr_duration", dhuhrDuration);
            }
            if(asrDuration != 0)
            {
                databasePrayerValues.put("asr_duration", asrDuration);
            }
            if(maghribDuration != 0)
            {
                databasePrayerValues.put("maghrib_duration", maghribDuration);
            }
            if(ishaDuration != 0)
            {
                databasePrayerValues.put("isha_duration", ishaDuration);
            }
        }
        if(cursor != null)
        {
            cursor.close();
        }
        // The database is closed before the decision logic runs, since only the copied values are
        // needed from here on.
        closeUserDB();

        // A null name means no prayer window is open, for example between sunrise and dhuhr or
        // before fajr.
        prayingName = getCurrentPrayerName(prayerTimesSet);

        if(prayingName != null)
        {
            // Keys are built from the prayer name, so "asr" checks "asr_start" and then
            // "asr_duration".
            if (databasePrayerValues.containsKey(prayingName + "_start")) // have started this prayer
            {
                if (databasePrayerValues.containsKey(prayingName + "_duration")) // done this prayer
                {
                    // A prayer with both a start and a duration is finished, so nothing is
                    // reported, the same as being outside any window.
                    prayingInfo.put("type", "none");
                    prayingInfo.put("prayer_name", "");
                }
                else
                {
                    // ongoing
                    prayingInfo.put("type", "ongoing");
                    prayingInfo.put("prayer_name", prayingName);
                    prayingInfo.put("prayer_start_date", databasePrayerValues.get(prayingName + "_start"));
                }
            }
            else
            {
                // should show
                prayingInfo.put("type", "should_show");
                // The window is open but no start is recorded, so the prayer is reported as one to
                // show to the user.
                prayingInfo.put("prayer_name", prayingName);
            }
        }
        else
        {
            // none
            prayingInfo.put("type", "none");
            prayingInfo.put("prayer_name", "");
        }

        return prayingInfo;
    }

    /**
     * Each window includes its start and excludes the next time. Fajr lasts until sunrise, there
     * is no prayer from sunrise to dhuhr, and dhuhr, asr and maghrib each run until the next
     * prayer. For example, with fajr at 05:00 and sunrise at 06:30, a time of 06:00 gives "fajr"
     * and 04:00 gives null. Any of the six keys missing throws NullPointerException.
     */
    private String getCurrentPrayerName(LinkedHashMap<String, Date> prayerTimesSet)
    {
        Date now = new Date();
        Date fajr_date = prayerTimesSet.get("fajr");
        Date sunrise_date = prayerTimesSet.get("sunrise");
        Date dhuhr_date = prayerTimesSet.get("dhuhr");
        Date asr_date = prayerTimesSet.get("asr");
        Date maghrib_date = prayerTimesSet.get("maghrib");
        Date isha_date = prayerTimesSet.get("isha");

        String rtn = null;
        if(fajr_date.getTime() <= now.getTime() && now.getTime() < sunrise_date.getTime()){
            rtn = "fajr";
        }
        else if(sunrise_date.getTime() <= now.getTime() && now.getTime() < dhuhr_date.getTime()){
            // none
        }
        else if (dhuhr_date.getTime() <= now.getTime() && now.getTime() < asr_date.getTime()) {
            rtn = "dhuhr";
        }
        else if(asr_date.getTime() <= now.getTime() && now.getTime() < maghrib_date.getTime()){
            rtn = "asr";
        }
        else if(maghrib_date.getTime() <= now.getTime() && now.getTime() < isha_date.getTime()){
            rtn = "maghrib";
        }
        else if(isha_date.getTime() <= now.getTime()){
            // Isha has no end bound here, so it stays current until the generated times move to a
            // new day.
            rtn = "isha";
        }

        return rtn;
    }

    public void openUserDB()
    {
        // Opens read-write at the configured path and replaces any handle already held in userDB.
        userDB = SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(context), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Needs openUserDB first. An SQLiteException is only logged, so the caller cannot tell that
     * the statement failed.
     */
    public void exeUserDBQSL(String s)
    {
        try
        {
            userDB.execSQL(s);
        }
        catch(SQLiteException e)
        {
            Log.d("exe sql error", String.valueOf(e));
        }
    }

    public void closeUserDB()
    {
        // Throws NullPointerException if openUserDB was never called.
        userDB.close();
    }
}
