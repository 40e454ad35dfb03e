/*
 * Builds and posts a notification when an alarm broadcast arrives. onReceive reads the prayer name
 * and subtitle from the Intent extras and builds a notification with the app icons, a green
 * accent, the subtitle as text and an inbox-style big view. A tap opens MainActivity with the
 * from_local_notification extra set to true. If the user's sound settings hold an index for this
 * prayer, the matching raw alarm sound is attached. The public constants name the extra keys; this
 * receiver reads only the prayer name and subtitle keys and writes only the from-local key.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import prayertimes.newmoon.com.ch103_ver3_android_client.MainActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class AlarmReceiver extends BroadcastReceiver {

    public static String NOTIFICATION = "notification";
    public static String NOTIFICATION_ID = "notification-id";

    public static String NOTIFICATION_FROM_LOCAL = "from_local_notification";

    public static String Notification_Prayer_Name = "notification_prayer_name";
    public static String Notification_Type = "notification_type";
    public static String Notification_Date = "notification_date";
    public static String Notification_Subtitle = "notification_subtitle";

    @Override
    public void onReceive(Context context, Intent intent) {

        // getExtras returns null when the Intent has no extras, so the broadcast must carry them
        // for the reads below.
        Bundle bundle = intent.getExtras();

        String prayerNameString = bundle.getString(AlarmReceiver.Notification_Prayer_Name);

        System.out.print("received alarm: " + prayerNameString);

        // A JSON object keyed by prayer name, whose values are integer sound indexes.
        JSONObject soundDict = UserSettings.getSelectedAlarmSounds(context);

        NotificationCompat.Builder notification =new NotificationCompat.Builder(context);

        notification.setSmallIcon(R.drawable.jpush_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.app_icon_180))

                .setColor(0xFF25AD48)

                .setContentTitle(context.getString(R.string.app_name))

                .setContentText(bundle.getString(AlarmReceiver.Notification_Subtitle))

                .setDefaults(Notification.DEFAULT_LIGHTS)

                .setPriority(1)

                .setWhen(new Date().getTime());

        // A one-element array, so the inbox view shows just the subtitle as its only line.
        String[] events = {bundle.getString(AlarmReceiver.Notification_Subtitle)};

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle("礼拜时间已到,请开始礼拜");

        // Moves events into the big view
        for (int i=0; i < events.length; i++) {
            inboxStyle.addLine(events[i]);
        }

        notification.setStyle(inboxStyle);

        Intent resultIntent = new Intent(context, MainActivity.class);

        resultIntent.putExtra(AlarmReceiver.NOTIFICATION_FROM_LOCAL, true);

        // Only MainActivity is added, so after a tap the back stack holds that activity alone.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time and
        // refreshes its extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setContentIntent(resultPendingIntent);

        // isNull is true both for a missing key and for a JSON null. Without a saved choice no
        // sound is set, and only default lights apply because setDefaults asked for lights alone.
        if(!soundDict.isNull(prayerNameString)){

            try {
                // A non-numeric value makes getInt throw JSONException. It is caught below, and
                // the notification is then posted without a sound.
                Integer index = soundDict.getInt(prayerNameString);

                // Index 3 selects alarm_sound_3, and any index outside 0 to 10 keeps this
                // alarm_sound_0 default, since the switch has no default branch.
                int alarmID = R.raw.alarm_sound_0;

                switch (index) {
                    case 0:
                        alarmID = R.raw.alarm_sound_0;
                        break;

                    case 1:
                        alarmID = R.raw.alarm_sound_1;
                        break;

                    case 2:
                        alarmID = R.raw.alarm_sound_2;
                        break;

                    case 3:
                        alarmID = R.raw.alarm_sound_3;
                        break;

                    case 4:
                        alarmID = R.raw.alarm_sound_4;
                        break;

                    case 5:
                        alarmID = R.raw.alarm_sound_5;
                        break;

                    case 6:
                        alarmID = R.raw.alarm_sound_6;
                        break;

                    case 7:
                        alarmID = R.raw.alarm_sound_7;
                        break;

                    case 8:
                        alarmID = R.raw.alarm_sound_8;
                        break;

                    case 9:
                        alarmID = R.raw.alarm_sound_9;
                        break;

                    case 10:
                        alarmID = R.raw.alarm_sound_10;
                        break;
                }

                // Addresses the raw resource by its integer id under a fixed package name.
                Uri alarmSound = Uri.parse("android.resource://com.valsario.prayertimes/" + alarmID);

                notification.setSound(alarmSound);
            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id of 1, so each new alarm replaces the previous notification rather than
        // stacking.
        int notificationID = 1;

        Notification finalNotification = notification.build();

        // Adds auto-cancel to the flags set by build(), so a tap
        // dismisses it.
        finalNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(notificationID, finalNotification);

    }
}
