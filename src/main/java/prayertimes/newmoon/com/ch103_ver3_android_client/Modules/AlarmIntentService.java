/*
 * Rebuilds the scheduled prayer notifications whenever the service is started. onStartCommand
 * calls setAlarms, which reads the saved location and the user's calculation and juristic methods
 * and asks PrayTime for seven days of prayer times. PrayerTimeListDataHelper turns each day into
 * clock entries, and only entries whose alarm is on and lies in the future are kept. Each kept
 * entry becomes a map with a localized text, a date and a name, and the whole list goes to
 * LocalNotificationHelper.scheduleNotifications in one call. On destruction the service broadcasts
 * a custom action.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class AlarmIntentService extends IntentService {

    /**
     * These are defaults; setAlarms overwrites both from UserSettings on each start.
     */
    int selectedCalculationMethod = 2;
    int selectedJuristicMethod = 0;

    /**
     * Created in the constructor and reused on every start.
     */
    PrayTime pHelper;

    PrayerTimeListDataHelper pDataHelper;

    public AlarmIntentService() {
        super("Chapter103_Alarm_Service");
        Log.v("intent service 2", "construct");
        pHelper = new PrayTime();

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.v("intent service", "onStartCommand");
        setAlarms(intent);
        // START_STICKY asks the system to recreate the service if it is killed while started.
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
        // Any receiver registered for this action is told that the service has ended.
        Intent broadcastIntent = new Intent("COM.NEWMOON.ALARMSERVICEDESTROY");
        sendBroadcast(broadcastIntent);
    }

    private void setAlarms(Intent intent) {

        // The casts below expect Double values under the latitude, longitude and altitude keys.
        Map latestLocation = UserSettings.getLatestLocation(this);

        Double lat = (Double) latestLocation.get("latitude");
        Double lng = (Double) latestLocation.get("longitude");
        Double alt = (Double) latestLocation.get("altitude");

        selectedCalculationMethod = UserSettings.getCalculationMethod(this);
        selectedJuristicMethod = UserSettings.getJuristicMethod(this);

        // Zero for all three counts as no saved location. In that case scheduleNotifications is
        // not called at all.
        if(lat != 0 || lng != 0 || alt != 0){

            ArrayList<HashMap<String, Object>> notificationAlarms = new ArrayList<HashMap<String, Object>>();

            // Seven days starting now, in the base time zone. Each list element maps keys to the
            // times for one day.
            ArrayList<LinkedHashMap<String, Date>> allAlarms = pHelper.getPrayerTimesForAPeriod(new Date(), 7, lat, lng, alt, pHelper.getBaseTimeZone(), selectedCalculationMethod, selectedJuristicMethod);

            // A single now serves every day, so an alarm at or before this instant fails the
            // after() test and is dropped.
            Date nowDate = new Date();
            for(int i = 0;i<allAlarms.size();i++){
                LinkedHashMap<String, Date> thisDay = allAlarms.get(i);

                ArrayList<HashMap<String, Object>> thisDayClockInfo = pDataHelper.generatePrayerTimesClockData(this,thisDay);

                for(int j = 0;j<thisDayClockInfo.size();j++){

                    HashMap<String, Object> thisClockInfo = thisDayClockInfo.get(j);

                    // Every clock entry must carry alarm_on, alarm_date, name and
                    // alarm_ahead_delta_minute. A missing alarm_on or minute value throws when it
                    // is unboxed.
                    boolean alarmOn = (boolean) thisClockInfo.get("alarm_on");

                    Date alarmDate = (Date) thisClockInfo.get("alarm_date");

                    String prayerName = (String) thisClockInfo.get("name");

                    if(alarmOn && alarmDate.after(nowDate)){

                        String prayerName2 = (String) thisClockInfo.get("name");

                        int minutesAhead = (int) thisClockInfo.get("alarm_ahead_delta_minute");

                        String content_text = "";

                        // The text depends on lead time. At 0 it says "now it's X", with the
                        // statistics hint except for sunrise and sunset. At 1 it uses the singular
                        // minute string, otherwise the plural, and both add the washing reminder.
                        if(minutesAhead == 0){
                            if(prayerName2.toLowerCase().equals("sunrise") || prayerName2.toLowerCase().equals("sunset")){
                                // The prayer's string resource is looked up by its lowercased
                                // name. A name with no matching resource gives id 0, and getString
                                // then throws.
                                content_text = this.getResources().getString(R.string.now_its) + " " + this.getResources().getString(getResources().getIdentifier(prayerName2.toLowerCase(), "string", getPackageName())) ;
                            }else{
                                content_text = this.getResources().getString(R.string.now_its) + " " + this.getResources().getString(getResources().getIdentifier(prayerName2.toLowerCase(), "string", getPackageName())) + " " + this.getResources().getString(R.string.please_use_statistics_function);
                            }
                        }else if(minutesAhead == 1){
                            content_text = minutesAhead + this.getResources().getString(R.string.minute_to) + " " + this.getResources().getString(getResources().getIdentifier(prayerName2.toLowerCase(), "string", getPackageName())) + ", "+ this.getResources().getString(R.string.please_perform_ritual_washing) ;
                        }else{
                            // For 10 minutes ahead, the text is 10 joined directly to the
                            // minutes_to string, then a space, the prayer's string, a comma and
                            // the washing reminder.
                            content_text = minutesAhead + this.getResources().getString(R.string.minutes_to) + " " + this.getResources().getString(getResources().getIdentifier(prayerName2.toLowerCase(), "string", getPackageName())) + ", "+ this.getResources().getString(R.string.please_perform_ritual_washing) ;
                        }

                        HashMap<String ,Object> notificationData = new HashMap<String, Object>();

                        notificationData.put("content_text",content_text);

                        notificationData.put("date",alarmDate);

                        // Stores the original name, not the lowercased form used for the resource
                        // lookup.
                        notificationData.put("name",prayerName);
                        notificationAlarms.add(notificationData);


                    }
                }
            }
            // Called once per start with the full week's future alarms, even when the list is
            // empty.
            LocalNotificationHelper.scheduleNotifications(this, notificationAlarms);
        }

    }

}
