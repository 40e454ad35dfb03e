/*
 * Schedules a week of prayer-time reminders each time the service is started. onStartCommand calls
 * setAlarms, which reads the last saved location and the two calculation method indexes, computes
 * prayer times for seven days from now, and turns each day into per-prayer entries. It keeps only
 * the enabled entries still in the future. Each kept entry gets localized reminder text, and the
 * whole list goes in one call to LocalNotificationHelper.scheduleNotifications. The work runs in
 * onStartCommand, while onHandleIntent only logs, and a custom broadcast is sent when the service
 * is destroyed.
 */
package com.valsario.prayertimes.Modules;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;

public class AlarmIntentService extends IntentService {

    /**
     * Prayer-time calculator created once in the constructor and reused by every setAlarms call.
     */
    PrayTime pHelper;
    PrayerTimeListDataHelper pDataHelper;
    /**
     * Defaults only; setAlarms overwrites both from elements 0 and 1 of the stored method indexes
     * before computing times.
     */
    int selectedCalculationMethod = 2;
    int selectedJuristicMethod = 0;

    public AlarmIntentService() {
        super("Chapter103_Alarm_Service");
        Log.v("intent service 2", "construct");

        pHelper = new PrayTime();
    }

    /**
     * Rebuilds the whole schedule on every start request, then returns START_STICKY so the system
     * may recreate the service after killing it.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("intent service", "onStartCommand");

        setAlarms(intent);

        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v("intent service", "onHandleIntent");
    }

    @Override
    public void onDestroy() {
        Log.v("intent service", "onDestroy");

        super.onDestroy();
        //This creates the service destroy intent
        Intent intent = new Intent("COM.NEWMOON.ALARMSERVICEDESTROY");
        sendBroadcast(intent);
    }

    private void setAlarms(Intent intent) {
        // A null location skips all scheduling; otherwise its first three elements are passed in
        // order as the calculator's location arguments.
        Double[] latestLocation = UserSettingsManager.getLatestLocation(AlarmIntentService.this);
        int[] methodIndexes = UserSettingsManager.getCalculationMethods(AlarmIntentService.this);
        selectedCalculationMethod = methodIndexes[0];
        selectedJuristicMethod = methodIndexes[1];
        if (latestLocation != null) {
            //preparing the information array
            ArrayList<HashMap<String, Object>> notificationsInfoArray = new ArrayList<HashMap<String, Object>>();
            // Seven consecutive days starting today, each an ordered map from prayer name to time,
            // using the calculator's base time zone.
            ArrayList<LinkedHashMap<String, Date>> pArray = pHelper.getPrayerTimesForAPeriod(new Date(), 7, latestLocation[0], latestLocation[1], latestLocation[2], pHelper.getBaseTimeZone(), selectedCalculationMethod,selectedJuristicMethod);
            // Captured once, so every entry is compared with the same instant and times already
            // passed today are dropped.
            Date nowDate = new Date();
            for (int i = 0; i < pArray.size(); i++) {
                LinkedHashMap<String, Date> info = pArray.get(i);
                ArrayList<HashMap<String, Object>> dateInfoArray = pDataHelper.generatePrayerTimesClockData(AlarmIntentService.this, info);
                for (int j = 0; j < dateInfoArray.size(); j++) {
                    HashMap<String, Object> dInfo = dateInfoArray.get(j);
                    boolean alarmOn = (Boolean) dInfo.get("alarm_on");
                    Date alarmDate = (Date) dInfo.get("alarm_date");
                    String pName = (String) dInfo.get("name");
                    // Only alarms that are switched on and still ahead of nowDate become
                    // notifications.
                    if (alarmOn && alarmDate.after(nowDate)) {
                        //preparing the notification string
                        String prayerNameString = (String) dInfo.get("name");
                        String alarmText;
                        int alarmOffset=Math.abs((Integer) dInfo.get("alarm_ahead_delta_minute"));
                        // The reminder is stored as a negative offset, so its size is shown. 0 gives
                        // the "now it's" text, 1 the singular minute string, and larger sizes the
                        // plural, for example "10" followed by the minutes-to text.
                        if (alarmOffset == 0)
                        alarmText =  getResources().getString(R.string.now_its) + " " + getResources().getString(UserConfiguration.getPrayerNameID(prayerNameString.toLowerCase())) + getResources().getString(R.string.please_user_statistics);
                        else if (alarmOffset==1){
                            // Unlike the zero case, both minute branches add a comma and the
                            // washing reminder after the prayer name.
                            alarmText = alarmOffset +getResources().getString(R.string.minute_to) + " " + getResources().getString(UserConfiguration.getPrayerNameID(prayerNameString.toLowerCase())) + ", "+ getResources().getString(R.string.please_perform_ritual_washing);
                        }
                        else {
                            alarmText = alarmOffset + getResources().getString(R.string.minutes_to) + " " + getResources().getString(UserConfiguration.getPrayerNameID(prayerNameString.toLowerCase())) + ", "+getResources().getString(R.string.please_perform_ritual_washing);
                        }
                        //construct an info
                        HashMap<String, Object> aInfo = new HashMap<String, Object>();
                        // Each entry handed to the scheduler carries these three keys: text,
                        // trigger date and prayer name.
                        aInfo.put("content_text", alarmText);
                        aInfo.put("date", alarmDate);
                        aInfo.put("name", pName);
                        //add to the array
                        notificationsInfoArray.add(aInfo);
                    }
                }
            }
            // Called once for the whole week, also when no entry qualified and the list is empty.
            LocalNotificationHelper.scheduleNotifications(AlarmIntentService.this, notificationsInfoArray);
        }
    }
}
