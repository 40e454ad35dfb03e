package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class PrayerTimeHelper {

    /**
     * Shifts each prayer by its per-key delta in seconds from user settings; keys without a delta
     * keep their time. The Date objects are changed in place and the same map is returned.
     */
    public static LinkedHashMap<String, Date> offsetPrayerTimeWithAdjustValues(
            Context context,
            LinkedHashMap<String, Date> inputPrayerTimes )
    {
        // get delta value set from user preference
        JSONObject deltaSet = UserSettings.getPrayTimeAdjustSecondDelta(context);

        Iterator<Map.Entry<String, Date>> it = inputPrayerTimes.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry<String, Date> pair = it.next();

            String prayerKey = pair.getKey();
            Date prayerDate = pair.getValue();

            try {
                // date offset
                if(deltaSet.has(prayerKey))
                {
                    // prayerOffset is a long, so the *1000 below is done in long arithmetic; e.g.
                    // 90 s becomes 90000 ms.
                    long prayerOffset = deltaSet.getInt(prayerKey);

                    // Mutates the shared Date, so anyone holding it sees the shift.
                    prayerDate.setTime(prayerDate.getTime() + prayerOffset*1000);
                    pair.setValue(prayerDate);
                }
            } catch (JSONException e) {
                // A delta that cannot be read as an int leaves this prayer unshifted; the loop
                // carries on.
                e.printStackTrace();
            }
        }

        return inputPrayerTimes;
    }

    /**
     * prayerTimes needs all six keys below; a missing one throws NullPointerException. The result
     * holds prayer_name and date, plus is_current_prayer, current_prayer_start_date and
     * current_prayer_end_date inside the 5-minute window.
     */
    public static HashMap<String, Object> getNextPrayer(Context context, LinkedHashMap<String, Date> prayerTimes)
    {
        /*
            Return next prayer according to current date time and prayerTimes value
            This will return the current prayer if it hasn't ended
         */
        HashMap<String, Object> returnedValue = new HashMap<>();

        String[] prayerNames = new String[]{"fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha"};
        // 5 × 60 × 1000 = 300000 ms counted as the current prayer after its start.
        int prayerTime_offset = 5*60*1000; // 5min

        Date today = new Date();
        // All checks use now plus 50000 ms, so a prayer starting within the next 50 s already
        // counts as begun.
        long current_long = today.getTime() + 50*1000; // forward by 50sec
        Date current_10sec_forward = new Date(current_long);

        // loop to find next prayer
        for(int index = 0; index < prayerNames.length; index++)
        {
            boolean break_main_loop = false;
            String prayer_name = prayerNames[index];
            Date prayer_time = prayerTimes.get(prayer_name);
            Date prayer_up_to_5min = new Date(prayer_time.getTime() + prayerTime_offset);

            // if current prayer haven't expired, so return current prayer info
            if(index != 1 && prayer_time.before(current_10sec_forward) && prayer_up_to_5min.after(current_10sec_forward)) // this is a current prayer
            {
                // Index 1 (sunrise) is excluded above, so sunrise is never reported as current.
                returnedValue.put("prayer_name", prayer_name);
                returnedValue.put("date", prayer_time);
                returnedValue.put("is_current_prayer", true);
                returnedValue.put("current_prayer_start_date", prayer_time);
                returnedValue.put("current_prayer_end_date", prayer_up_to_5min);
            }

            // get next next prayer as default
            if(index < prayerNames.length-1)
            {
                String next_prayer_name = prayerNames[index+1];
                Date next_prayer_time = prayerTimes.get(next_prayer_name);

                if(prayer_time.before(current_10sec_forward) && next_prayer_time.after(current_10sec_forward))
                {
                    // Sunrise is never returned as next; from fajr to dhuhr the answer is dhuhr.
                    if((next_prayer_name.equals("sunrise")) || (prayer_name.equals("sunrise"))) // if it is sunrise, return dhuhr
                    {
                        returnedValue.put("prayer_name", "dhuhr");
                        returnedValue.put("date", prayerTimes.get("dhuhr"));
                    }
                    else // anyway return next_prayer_name
                    {
                        returnedValue.put("prayer_name", next_prayer_name);
                        returnedValue.put("date", next_prayer_time);
                    }

                    break_main_loop = true;
                }
            }
            else if(index >= prayerNames.length-1) // after isha
            {
                // Reached only on the isha pass, when no earlier adjacent pair brackets the
                // shifted time: after isha, or after midnight before today's fajr.
                HashMap<String, Double> coordinates = UserSettings.getLatestLocation(context);
                Double lat = coordinates.get("latitude");
                Double log = coordinates.get("longitude");
                Double alt = coordinates.get("altitude");

                PrayTime prayTime = new PrayTime();

                int calcMethod = UserSettings.getCalculationMethod(context);
                int juristicMethod = UserSettings.getJuristicMethod(context);

                Date currentTime = new Date();

                // create next morning time by add currentTime with 24h form current time
                long addOneDayTime = currentTime.getTime() + 24*60*60*1000; // add one day
                // The 86400000 ms added above fits in an int, so the product does not overflow.
                // Before today's fajr, today's fajr is the next prayer.
                if(prayerTimes.get("fajr").before(current_10sec_forward))
                {
                    currentTime.setTime(addOneDayTime);
                }

                // prayer time from generator
                LinkedHashMap<String, Date> prayerTimesSet = prayTime.getPrayerTimes(currentTime, lat, log, alt,
                        prayTime.getBaseTimeZone(), calcMethod, juristicMethod);

                Date fajr = prayerTimesSet.get("fajr");
                returnedValue.put("prayer_name", "fajr");
                returnedValue.put("date", fajr);

                break_main_loop = true;
            }

            if(break_main_loop)
            {
                break; // break for loop
            }
        }

        return returnedValue;
    }

    /**
     * Same as getNextPrayer except the after-isha case, which chooses today's or tomorrow's fajr
     * by the hour of day.
     */
    public static HashMap<String, Object> getNextPrayers(Context context, LinkedHashMap<String, Date> prayerTimes)
    {
        /*
            Return next prayer according to current date time and prayerTimes value
            This will return the current prayer if it hasn't ended
         */
        HashMap<String, Object> returnedValue = new HashMap<>();

        // Read once at entry; its hour decides the after-isha branch.
        Calendar c = Calendar.getInstance();

        String[] prayerNames = new String[]{"fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha"};
        int prayerTime_offset = 5*60*1000; // 5min

        Date today = new Date();
        long current_long = today.getTime() + 50*1000; // forward by 50sec
        Date current_10sec_forward = new Date(current_long);

        // loop to find next prayer
        for(int index = 0; index < prayerNames.length; index++)
        {
            boolean break_main_loop = false;
            String prayer_name = prayerNames[index];
            Date prayer_time = prayerTimes.get(prayer_name);
            Date prayer_up_to_5min = new Date(prayer_time.getTime() + prayerTime_offset);

            // if current prayer haven't expired, so return current prayer info
            if(index != 1 && prayer_time.before(current_10sec_forward) && prayer_up_to_5min.after(current_10sec_forward)) // this is a current prayer
            {
                returnedValue.put("prayer_name", prayer_name);
                returnedValue.put("date", prayer_time);
                returnedValue.put("is_current_prayer", true);
                returnedValue.put("current_prayer_start_date", prayer_time);
                returnedValue.put("current_prayer_end_date", prayer_up_to_5min);
            }

            // get next next prayer as default
            if(index < prayerNames.length-1)
            {
                String next_prayer_name = prayerNames[index+1];
                Date next_prayer_time = prayerTimes.get(next_prayer_name);

                if(prayer_time.before(current_10sec_forward) && next_prayer_time.after(current_10sec_forward))
                {
                    if((next_prayer_name.equals("sunrise")) || (prayer_name.equals("sunrise"))) // if it is sunrise, return dhuhr
                    {
                        returnedValue.put("prayer_name", "dhuhr");
                        returnedValue.put("date", prayerTimes.get("dhuhr"));
                    }
                    else // anyway return next_prayer_name
                    {
                        returnedValue.put("prayer_name", next_prayer_name);
                        returnedValue.put("date", next_prayer_time);
                    }

                    break_main_loop = true;
                }
            }
            else if(index >= prayerNames.length-1) // after isha
            {
                HashMap<String, Double> coordinates = UserSettings.getLatestLocation(context);
                Double lat = coordinates.get("latitude");
                Double log = coordinates.get("longitude");
                Double alt = coordinates.get("altitude");

                PrayTime prayTime = new PrayTime();

                int calcMethod = UserSettings.getCalculationMethod(context);
                int juristicMethod = UserSettings.getJuristicMethod(context);

                Date currentTime = new Date();

                int hour = c.get(Calendar.HOUR_OF_DAY);
                // HOUR_OF_DAY runs 0–23, so this holds from 12:00 to 23:59; earlier hours keep
                // today's date.
                if(hour >= 12 && hour <= 24)
                { // add a day value
                    long addOneDayTime = currentTime.getTime() + 24 * 60 * 60 * 1000; // add one day
                    currentTime.setTime(addOneDayTime);
                }
                else
                { // day value be the same
                    currentTime.setTime(currentTime.getTime());
                }

                // prayer time from generator
                LinkedHashMap<String, Date> prayerTimesSet = prayTime.getPrayerTimes(currentTime, lat, log, alt,
                        prayTime.getBaseTimeZone(), calcMethod, juristicMethod);

                Date fajr = prayerTimesSet.get("fajr");
                returnedValue.put("prayer_name", "fajr");
                returnedValue.put("date", fajr);

                break_main_loop = true;
            }

            if(break_main_loop)
            {
                break; // break for loop
            }
        }

        return returnedValue;
    }

    /**
     * The match is case-insensitive. Any other name, including "sunrise", maps to R.string.fajr. A
     * null name throws NullPointerException.
     */
    public static int convertArabicPrayerNameToStringID(String originalPrayerName)
    {
        // -1 is never returned, since the default case always assigns.
        int r_id = -1;

        String lowercase = originalPrayerName.toLowerCase();
        switch (lowercase)
        {
            case "fajr":
                r_id = R.string.fajr;
                break;
            case "dhuhr":
                r_id = R.string.dhuhr;
                break;
            case "asr":
                r_id = R.string.asr;
                break;
            case "maghrib":
                r_id = R.string.maghrib;
                break;
            case "isha":
                r_id = R.string.isha;
                break;
            default:
                r_id = R.string.fajr;
        }

        return r_id;
    }
}
