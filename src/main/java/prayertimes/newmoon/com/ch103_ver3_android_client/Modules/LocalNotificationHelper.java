/*
 * Schedules local alarms that broadcast to AlarmReceiver: either one delayed Notification, or a
 * batch of prayer-time alarms built from info maps. scheduleNotifications first cancels the alarms
 * recorded by the previous run through cancelAllAlarms. It then sets one alarm per entry and saves
 * the request codes with UserSettings, so the next run can find and cancel them. getNotification
 * builds the Notification object that scheduleNotification expects.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class LocalNotificationHelper {

    /**
     * Base request code. Batch alarms use requestCodeStart + i, so with the default 0 a list of
     * seven entries gets codes 0 to 6. The single delayed alarm uses requestCodeStart - 1, so it
     * never shares a code with a batch entry.
     */
    public static int requestCodeStart = 0;
    public static int pendingFlag = 134217728;


    public static void scheduleNotification(Context context, Notification notification, int delay){

        // delay - desired delay in mSeconds
        Intent notificationIntent = new Intent(context, AlarmReceiver.class);
        notificationIntent.putExtra(AlarmReceiver.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(AlarmReceiver.NOTIFICATION, notification);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCodeStart - 1, notificationIntent, 134217728);
        // The delay is added to the time since boot, to match ELAPSED_REALTIME_WAKEUP, so a change
        // of wall-clock time does not move the alarm; a delay of 5000 fires five seconds from now.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);

    }

    public static void scheduleNotifications(Context context, ArrayList<HashMap<String, Object>> infoList) {

        // Cancelling first matters because the saved list is overwritten at the end. Without it,
        // alarms from a longer earlier list would stay set with no record left to cancel them.
        cancelAllAlarms(context);

        String [] notiFilter = new String[]{"fajr","sunrise","dhuhr","asr","sunset","maghrib","isha"};
        List<Map<String, Object>> alarmNotifications = new ArrayList<Map<String, Object>>();

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Log.v("schedule info",String.valueOf(infoList));
        for (int i=0; i < infoList.size(); i++){
            // prepare alarm info

            HashMap<String, Object> info = infoList.get(i);
            String subtitle = (String) info.get("content_text");
            Date date = (Date) info.get("date");

            String name = (String) info.get("name");
            // Each entry must hold name, date and content_text. The name is lowercased before it
            // goes to the receiver, so "Fajr" arrives as "fajr".
            name = name.toLowerCase();

            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra(AlarmReceiver.Notification_Prayer_Name, name);
            intent.putExtra(AlarmReceiver.Notification_Date, date);
            intent.putExtra(AlarmReceiver.Notification_Subtitle, subtitle);

            Integer id = requestCodeStart + i;
            PendingIntent pending = PendingIntent.getBroadcast(context, id, intent, 134217728);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            long futureInMillis = calendar.getTimeInMillis();


            // From KitKat on, plain set may be deferred and batched by the system, so setExact is
            // used there to fire at the prayer time itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pending);
            }
            else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis, pending);
            }

            // cache this setting
            Map<String, Object> alarmNoti = new HashMap<String, Object>();
            Log.v("alarm info","id:" + id + "  ms:" + futureInMillis);
            alarmNoti.put("id", id);
            alarmNoti.put("millisecond", futureInMillis);
            alarmNoti.put("padding_flag", 134217728);
            alarmNotifications.add(alarmNoti);
        }

        UserSettings.saveAlarmNotifications(context, alarmNotifications);
    }

    public static Notification getNotification(Context context, String subtitle) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(subtitle);
        builder.setSmallIcon(R.drawable.app_icon_180);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        return builder.build();
    }

    public static void cancelAllAlarms(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        List<Map <String, Object>> alarmNotifications = UserSettings.getAlarmNotifications(context);
        if (alarmNotifications != null) {
            for (int i = 0; i < alarmNotifications.size(); i++) {
                // Extras are not part of intent matching, so a bare intent for AlarmReceiver with
                // the stored request code identifies the PendingIntent that was scheduled. Each
                // stored id must be an Integer for the cast to succeed.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (Integer) alarmNotifications.get(i).get("id"), new Intent(context, AlarmReceiver.class), 134217728);
                try{
                    am.cancel(pendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
