/*
 * Checks the weekly prayer alarms: a fixed location and per-prayer settings are saved, the service
 * is run once, and the alarms held by the shadow alarm manager are read back through the intents
 * saved in their pending intents. Firing one of them then shows the notification its receiver
 * posts.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import prayertimes.newmoon.com.ch103_ver3_android_client.App.MyApp;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmIntentServiceTest {

    private static List<ShadowAlarmManager.ScheduledAlarm> schedule(Context context) {
        // Runs the service's create and start command once, then returns every alarm the shadow
        // alarm manager holds afterwards, so a second call shows whether the earlier alarms were
        // replaced.
        Robolectric.buildService(AlarmIntentService.class).create().startCommand(0, 1);
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static Intent intentOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void theWeeksEnabledPrayersAreScheduledAndRescheduled() throws Exception {
        Context context = MyApp.app;
        UserSettings.saveCurrentLocation(context, 34.3416, 108.9398, 0);
        UserSettings.savePrayTimeAlarmActivation(context, new JSONObject("{\"sunrise\":true, \"isha\":false}"));
        long now = System.currentTimeMillis();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = schedule(context);

        // seven days of fajr, sunrise, dhuhr, asr, sunset and maghrib, less those already past today
        assertTrue(String.valueOf(alarms.size()), alarms.size() >= 36 && alarms.size() <= 42);
        Set<String> names = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime < now + 8 * 24 * 3600 * 1000L);
            String name = intentOf(alarm).getStringExtra(AlarmReceiver.Notification_Prayer_Name);
            String text = intentOf(alarm).getStringExtra(AlarmReceiver.Notification_Subtitle);
            names.add(name);
            boolean hint = text.contains(context.getString(R.string.please_use_statistics_function));
            // Prayers carry the statistics hint in their text; sunrise and sunset do not.
            assertEquals(name, !name.equals("sunrise") && !name.equals("sunset"), hint);
            assertTrue(text.startsWith(context.getString(R.string.now_its)));
        }
        assertFalse(names.contains("isha"));
        assertTrue(names.contains("sunrise"));
        // Each scheduled alarm must also be recorded in the saved alarm notifications.
        assertEquals(alarms.size(), UserSettings.getAlarmNotifications(context).size());

        // a new run replaces the earlier alarms
        UserSettings.savePrayTimeAlarmActivation(context, new JSONObject("{\"sunrise\":false, \"sunset\":false}"));
        int before = alarms.size();
        alarms = schedule(context);
        // With sunrise and sunset off, four names remain; at most two of today's dropped ones can
        // already be past, so a replacing run loses at least 12 alarms, while a run that added to
        // the old set would grow it.
        assertTrue(alarms.size() < before - 10);
    }

    @Test
    public void aFiredAlarmPostsTheNotificationWithThePrayersSound() throws Exception {
        Context context = MyApp.app;
        UserSettings.saveCurrentLocation(context, 34.3416, 108.9398, 0);
        UserSettings.saveSelectedAlarmSounds(context, new JSONObject("{\"dhuhr\":3}"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = schedule(context);
        ShadowAlarmManager.ScheduledAlarm dhuhr = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            if ("dhuhr".equals(intentOf(alarm).getStringExtra(AlarmReceiver.Notification_Prayer_Name))) {
                dhuhr = alarm;
                break;
            }
        }
        // Firing sends the dhuhr pending intent; idling the main looper lets the receiver post its
        // notification before it is read under id 1.
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(dhuhr);
        ShadowLooper.idleMainLooper();

        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The saved choice 3 for dhuhr selects the alarm_sound_3 raw resource as the sound.
        assertEquals(Uri.parse("android.resource://com.valsario.prayertimes/" + R.raw.alarm_sound_3), posted.sound);
        assertEquals(intentOf(dhuhr).getStringExtra(AlarmReceiver.Notification_Subtitle), posted.extras.getString(Notification.EXTRA_TEXT));
        assertNotEquals(0, posted.flags & Notification.FLAG_AUTO_CANCEL);
    }
}
