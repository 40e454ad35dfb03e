package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PrayerTimeListDataHelper
{
    /**
     * One entry per input key, in the map's order. A key missing from the delta or alarm set
     * throws JSONException and that prayer is left out of the list.
     */
    public static ArrayList<HashMap<String, Object>> generatePrayerTimesClockData(Context context,
                                                                                  LinkedHashMap<String, Date> originalPrayerTimesSet)
    {
        /*
         return ArrayList<HashMap><String, Object>
            HashMap:
                original_start_date: prayer start date
                adjust_start_date: prayer start date + user adjust date
                alarm_ahead_delta_minute: alarm delta (all should be 0 for now)
                alarm_date: alarm ring date
                alarm_on: whether the alarm is enabled
                name: string (fajr, dhuhr, etc), lowercase
         */
        ArrayList<HashMap<String, Object>> returnedValue = new ArrayList<>();

        // get delta value set from user preference
        JSONObject deltaSet = UserSettings.getPrayTimeAdjustSecondDelta(context);
        // get alarm boolean flag
        JSONObject alarmSet = UserSettings.getPrayTimeAlarmActivation(context);

        for(String key : originalPrayerTimesSet.keySet())
        {
            String key_lowercase = key.toLowerCase();

            HashMap<String, Object> prayerClockData = new HashMap<>();
            prayerClockData.put("name", key_lowercase);
            // Lookups use the lowercased key, so input keys must already be lowercase to find
            // their date.
            prayerClockData.put("original_start_date", originalPrayerTimesSet.get(key_lowercase));
            try {
                // alarm offset, in minute, default is 0
                prayerClockData.put("alarm_ahead_delta_minute", 0);

                // date offset, in seconds
                long prayerOffset = deltaSet.getInt(key_lowercase.toLowerCase());

                Calendar cal = Calendar.getInstance();
                cal.setTime(originalPrayerTimesSet.get(key_lowercase));
                long originalPrayerDate = cal.getTimeInMillis();
                // E.g. an offset of -120 s moves the start 120000 ms earlier.
                long adjustedPrayerDate = originalPrayerDate + prayerOffset*1000; // actual start prayer time
                prayerClockData.put("adjust_start_date", new Date(adjustedPrayerDate));

                // alarm date setup
                long alarm_inAdvanceMinute = 0; // alarm in advance minute
                // With 0 minutes in advance, alarm_date equals adjust_start_date.
                long alarmDate = adjustedPrayerDate - alarm_inAdvanceMinute*60*1000;
                prayerClockData.put("alarm_date", new Date(alarmDate));

                // alarm boolean flag (for UI display and enabling)
                prayerClockData.put("alarm_on", alarmSet.getBoolean(key_lowercase));

                // Added only after every field is set, so a JSONException above drops the whole
                // entry.
                returnedValue.add(prayerClockData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return returnedValue;
    }
}
