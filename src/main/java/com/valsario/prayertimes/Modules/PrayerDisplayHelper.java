/*
 * Works out, from a map of named prayer times, whether now falls inside a prayer's window or
 * before an upcoming prayer. The caller sets prayersInfo and then calls workout. workout clears
 * the result fields, then sets inPrayer or hasNextPrayer, the matching dates, and prayerNameID, a
 * string resource id from convertPrayerNameWithStringID. Each prayer's window is its start time
 * plus a fixed 300 seconds taken from durationInfo.
 */
package com.valsario.prayertimes.Modules;

import android.util.Log;

import com.valsario.prayertimes.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PrayerDisplayHelper {
    public LinkedHashMap<String, Date> prayersInfo;
    public Date inPrayerThePrayerStartDate;
    public Date inPrayerThePrayerEndDate;
    public Date nextPrayerStartDate;
    public Boolean inPrayer = false;
    public Boolean hasNextPrayer = false;
    public int prayerNameID = 0;
    /**
     * Window length in seconds for each lower-case prayer name; every entry is 300, which is five
     * minutes.
     */
    private HashMap<String, Integer> durationInfo = new HashMap<String, Integer>();

    public PrayerDisplayHelper() {
        this.durationInfo.put("fajr", 300);
        this.durationInfo.put("sunrise", 300);
        this.durationInfo.put("dhuhr", 300);
        this.durationInfo.put("asr", 300);
        this.durationInfo.put("sunset", 300);
        this.durationInfo.put("maghrib", 300);
        this.durationInfo.put("isha", 300);
    }

    public void workout() {
        // Resetting every result first means a run that finds nothing leaves no values from an
        // earlier call.
        this.inPrayer = false;
        this.hasNextPrayer = false;
        this.prayerNameID = 0;
        this.inPrayerThePrayerStartDate = null;
        this.inPrayerThePrayerEndDate = null;
        this.nextPrayerStartDate = null;

        if(this.prayersInfo != null) {
            Date nowDate = new Date();
            // Walks the entries in the map's insertion order and stops at the first decision. With
            // times in chronological order, the result is the earliest prayer that is either still
            // ahead or within its window.
            Iterator<String> i = this.prayersInfo.keySet().iterator();
            while (i.hasNext()) {
                String pName = i.next();
                String pn = pName.toLowerCase();
                // Sunrise and sunset are never reported, either as the next prayer or as the
                // current one.
                if(pn.equals("sunrise") || pn.equals("sunset")) continue;

                // The date is looked up with the lower-cased name, not the key as stored.
                Date pDate = this.prayersInfo.get(pn);
                Log.v("now", String.valueOf(nowDate));
                Log.v("pDate", String.valueOf(pDate));

                if(nowDate.before(pDate)) {

                    Log.v("has next", pn);

                    this.hasNextPrayer = true;
                    this.nextPrayerStartDate = pDate;
                    this.prayerNameID = PrayerDisplayHelper.convertPrayerNameWithStringID(pn);
                    break;
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(pDate);
                    int dT = this.durationInfo.get(pn);
                    // The window ends dT seconds after the start. A prayer at 12:00:00 with 300
                    // ends at 12:05:00, so at 12:03 inPrayer is true.
                    Date tillDate = new Date(cal.getTimeInMillis()+(dT*1000));
                    // A prayer whose window has already ended is skipped and the loop moves on. If
                    // every window has ended, both flags stay false and prayerNameID stays 0.
                    if(nowDate.before(tillDate)) {
                        this.inPrayer = true;
                        this.inPrayerThePrayerStartDate = pDate;
                        this.inPrayerThePrayerEndDate = tillDate;
                        this.prayerNameID = PrayerDisplayHelper.convertPrayerNameWithStringID(pn);

                        Log.v("in", pn);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Maps a prayer name, ignoring case, to its string resource id; fajr and any unrecognised name
     * both give R.string.fajr.
     */
    public static int convertPrayerNameWithStringID(String prayerName) {
        int i = R.string.fajr;
        switch (prayerName.toLowerCase())
        {
            case "sunrise":
                i = R.string.sunrise;
                break;
            case "dhuhr":
                i = R.string.dhuhr;
                break;
            case "asr":
                i = R.string.asr;
                break;
            case "sunset":
                i = R.string.sunset;
                break;
            case "maghrib":
                i = R.string.maghrib;
                break;
            case "isha":
                i = R.string.isha;
                break;
            case "fajr":
            default:
                break;
        }
        return i;
    }
}
