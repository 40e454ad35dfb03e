/*
 * Builds the adapter's row maps from computed prayer times, applying the user's saved start and
 * alarm offsets and alarm switches from UserSettingsManager. Rows come out in the iteration order
 * of the LinkedHashMap passed in.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PrayerTimeListDataHelper {
    public static ArrayList<HashMap<String, Object>> generatePrayerTimesClockData(Context c, LinkedHashMap<String, Date> info) { // info is prayerTimes
        ArrayList<HashMap<String, Object>> arr = new ArrayList<>();
        // get saved delta arrays
        LinkedHashMap<String, Integer> startTimeMinuteDeltaInfo = UserSettingsManager.getPrayTimeAdjustMinuteDelta(c);
        LinkedHashMap<String, Integer> alarmDeltaInfo = UserSettingsManager.getPrayTimeAlarmAdjustMinuteDelta(c);
        LinkedHashMap<String, Integer> alarmOnInfo = UserSettingsManager.getPrayTimeAlarmActivation(c);

        // Each row stores the lower-cased name and the original date, the start shifted by the
        // start delta, and an alarm time shifted from that adjusted start.
        for (String k : info.keySet()) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            String key = k.toLowerCase(); // convert to lower case when saving
            item.put("name", key);
            item.put("original_start_date", info.get(key)); // put java.util.Date

            // for start time
            int startDeltaMinute = startTimeMinuteDeltaInfo.get(key.toLowerCase());

            Calendar cal = Calendar.getInstance();
            cal.setTime(info.get(key));
            long t = cal.getTimeInMillis();
            // Minutes become milliseconds by multiplying by 60000; for example, a 12:30 start with
            // a delta of 2 becomes 12:32.
            Date adjustStartDate = new Date(t + startDeltaMinute * 60000);
            item.put("adjust_start_date", adjustStartDate); // put java.util.Date

            // for alarm time
            Integer alarmDelta = alarmDeltaInfo.get(key.toLowerCase());
            item.put("alarm_ahead_delta_minute", alarmDelta);

            // The alarm delta is added to the adjusted start, so a delta of -10 on a 12:32 start
            // gives an alarm at 12:22.
            Date alarmDate = new Date(adjustStartDate.getTime() + alarmDelta * 60000);
            item.put("alarm_date", alarmDate); // put java.util.Date

            // for whether alarm is on
            Integer aOn = alarmOnInfo.get(key);
            // Any nonzero stored value means on and 0 means off, matching the 1 or 0 the adapter
            // saves.
            Boolean isOn = aOn != 0;
            item.put("alarm_on", isOn);

            arr.add(item);
        }
        return arr;
    }
}
