/*
 * Turns a fired prayer alarm into a visible notification. It reads the prayer name and subtitle
 * from the intent extras. It builds a high-priority notification that shows the subtitle both as
 * its text and as the single line of an inbox-style expanded view, and a tap on it opens
 * MainMenuActivity. If the saved sound choices hold an entry for this prayer, the matching raw
 * sound file is attached. The notification is posted under a fixed id, and a tracking event is
 * recorded.
 */
package com.valsario.prayertimes.Modules;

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
import android.util.Log;

import com.valsario.prayertimes.Activities.MainMenuActivities.MainMenuActivity;
import com.valsario.prayertimes.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Intent extra keys; only the subtitle and prayer-name keys are read in this class.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";
    public static String Notification_Date = "notification_date";
    public static String Notification_Subtitle = "notification_subtitle";
    public static String Notification_Type = "notification_type";
    public static String Notification_Prayer_Name = "notification_prayer_name";

    @Override
    public void onReceive(Context context, Intent intent) {
        //retrieving the prayer name
        Bundle bundle = intent.getExtras();
        // This name is the key looked up in the saved sound choices further down.
        String nameString = bundle.getString(Notification_Prayer_Name);
        Log.v("alarm prayer name", "name: " + nameString);
        System.out.print("received alarm: " + nameString);

        //Retrieve the selected Alarm Sound choice of the nameString
        //get the dict
        JSONObject alarmObj = UserSettingsManager.getSelectedAlarmSound(context);
        // JSON object mapping prayer names to sound indexes; a prayer without an entry gets no
        // custom sound.
        Log.v("alarm object", alarmObj.toString());

        //Create notification builder
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        //basic set of builder
        mBuilder.setSmallIcon(R.drawable.notification_alarm_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_180))
                .setColor(0xFF25AD48)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(bundle.getString(Notification_Subtitle))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_HIGH).
                setWhen(new Date().getTime());

        // The expanded view repeats the subtitle as its only line under the app name.
        NotificationCompat.InboxStyle inBoxStyle =
                new NotificationCompat.InboxStyle();
        String[] events = {bundle.getString(Notification_Subtitle)};
        // Sets a title for the Inbox style big view
        inBoxStyle.setBigContentTitle(context.getString(R.string.app_name));
        // Moves events into the big view
        for (int i = 0; i < events.length; i++) {

            inBoxStyle.addLine(events[i]);
        }
        // Moves the big view style object into the notification object.
        mBuilder.setStyle(inBoxStyle);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, MainMenuActivity.class);

        // The stack builder object will contain an artificial back stack for the started Activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse one PendingIntent,
        // updating it rather than creating a new one.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        // isNull is true both for a missing key and for a JSON null value; in either case no sound
        // is set, and the only default applied is the lights.
        if (!alarmObj.isNull(nameString)) {
            int fileID = 0;

            //get the sound index number
            try {
                // org.json getInt also converts numeric strings; a non-numeric value throws, and
                // the notification is then posted without sound.
                Integer selected_ID = alarmObj.getInt(nameString);
                // Indexes 0 to 10 each pick their own raw file, and any other value falls back to
                // sound 0; for example, 3 gives alarm_sound_3 and 12 gives alarm_sound_0.
                switch (selected_ID) {
                    case 0:
                        fileID = R.raw.alarm_sound_0;
                        break;
                    case 1:
                        fileID = R.raw.alarm_sound_1;
                        break;
                    case 2:
                        fileID = R.raw.alarm_sound_2;
                        break;
                    case 3:
                        fileID = R.raw.alarm_sound_3;
                        break;
                    case 4:
                        fileID = R.raw.alarm_sound_4;
                        break;
                    case 5:
                        fileID = R.raw.alarm_sound_5;
                        break;
                    case 6:
                        fileID = R.raw.alarm_sound_6;
                        break;
                    case 7:
                        fileID = R.raw.alarm_sound_7;
                        break;
                    case 8:
                        fileID = R.raw.alarm_sound_8;
                        break;
                    case 9:
                        fileID = R.raw.alarm_sound_9;
                        break;
                    case 10:
                        fileID = R.raw.alarm_sound_10;
                        break;
                    default:
                        fileID = R.raw.alarm_sound_0;
                        break;
                }
                //construct the sound URL
                String uriStr = "android.resource://com.valsario.prayertimes/" + fileID;
                Log.v("sound uri", uriStr);

                //setting notification
                mBuilder.setSound(Uri.parse(uriStr));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        Notification notification = mBuilder.build();
        // OR, not assignment: auto-cancel is added to the flags already set by build.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Fixed id 1, so a newer alarm replaces an earlier notification still on screen instead of
        // adding a second one.
        mNotificationManager.notify(1, notification);
        //saving to track data
        TrackDataHelper.trackEvent(context, "Launch_From_Local_Notification");

    }


}
