/*
 * Checks how AlarmIntentService schedules alarms and how AlarmReceiver raises the notification,
 * using settings stored through UserSettingsManager. Each scheduling test saves a location, and
 * sometimes per-prayer switches or minute deltas. It then starts the service once and reads the
 * intents held by the shadowed AlarmManager's scheduled alarms. Those intents carry the prayer
 * name and subtitle extras. Passing one to AlarmReceiver.onReceive must post notification 1, whose
 * content intent opens MainMenuActivity. The delta tests check how a start delta and a reminder
 * delta add up, and how the reminder text shows a negative delta.
 */
package com.valsario.prayertimes.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valsario.prayertimes.Activities.MainMenuActivities.MainMenuActivity;
import com.valsario.prayertimes.R;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Prayer alarms: a week of them scheduled from the stored place, and the one that rings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlarmIntentServiceTest {
    /**
     * The one context every call in a test shares: settings saved through it are what the service
     * and receiver read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void schedulesTheWeeksSwitchedOnAlarmsAndTheRingingOneOpensTheMenu() throws Exception {
        UserSettingsManager.saveLatestLocation(app, 39.9, 116.4, 50);
        HashMap<String, Integer> off = new HashMap<>();
        off.put("fajr", 0);
        // Only fajr is switched off; the loop below checks that no scheduled alarm carries its
        // name.
        UserSettingsManager.savePrayTimeAlarmActivation(app, off);
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1; the test reads the
        // alarms right after it, so the scheduling is expected to be done by the time it returns.
        Robolectric.buildService(AlarmIntentService.class).create().startCommand(0, 1);

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // seven days ahead, today's passed ones dropped: at least six days of the switched-on prayers
        assertTrue(alarms.size() >= 6);
        // Every scheduled alarm must also appear in the stored notification list, one entry per
        // alarm.
        assertEquals(alarms.size(), UserSettingsManager.getAlarmNotifications(app).size());

        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertFalse("fajr".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlarmReceiver.Notification_Prayer_Name)));
        }
        // The saved intent inside the first alarm's PendingIntent is what the system would deliver
        // when that alarm rings.
        Intent ring = shadowOf(alarms.get(0).operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, ring);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the notification id the receiver posts under; its content text must equal the
        // subtitle extra of the intent it was given.
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        assertEquals(ring.getStringExtra(AlarmReceiver.Notification_Subtitle), shadowOf(n).getContentText().toString());
        // The content PendingIntent's first saved intent names the activity that a tap on the
        // notification opens.
        Intent open = shadowOf(n.contentIntent).getSavedIntents()[0];
        assertEquals(MainMenuActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void theRingingAlarmsExpandedViewShowsItsText() {
        // A hand-built intent carries the same two extras the service puts on each alarm, so the
        // receiver is tested without any scheduling.
        Intent ring = new Intent(app, AlarmReceiver.class)
                .putExtra(AlarmReceiver.Notification_Prayer_Name, "asr")
                .putExtra(AlarmReceiver.Notification_Subtitle, "10 minutes to asr");
        new AlarmReceiver().onReceive(app, ring);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // EXTRA_TITLE_BIG and EXTRA_TEXT_LINES are filled by an inbox-style notification: the big
        // title must be app_name, and the single line must be the subtitle.
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(1, lines.length);
        assertEquals("10 minutes to asr", lines[0].toString());
    }

    /** The week's last dhuhr alarm, as the service schedules it. */
    private long lastDhuhrAlarm() {
        Robolectric.buildService(AlarmIntentService.class).create().startCommand(0, 1);
        // Keeps the latest dhuhr trigger time across all scheduled alarms; the result is 0 if no
        // dhuhr alarm is scheduled.
        long last = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("dhuhr".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlarmReceiver.Notification_Prayer_Name))) {
                last = Math.max(last, alarm.getTriggerAtMs());
            }
        }
        return last;
    }

    @Test
    public void theReminderCountsFromTheAdjustedStart() {
        UserSettingsManager.saveLatestLocation(app, 39.9, 116.4, 50);
        // Measured before any delta is saved, so it is the reminder at the computed dhuhr time.
        long unadjusted = lastDhuhrAlarm();
        HashMap<String, Integer> start = new HashMap<>();
        start.put("dhuhr", 10);
        // The start delta moves dhuhr itself, and the reminder delta saved next counts from that
        // moved start, so the two add: 10 + (-5) = 5 minutes, or 300000 ms, later than before.
        UserSettingsManager.savePrayTimeAdjustMinuteDelta(app, start);
        HashMap<String, Integer> ahead = new HashMap<>();
        ahead.put("dhuhr", -5);
        UserSettingsManager.savePrayTimeAlarmAdjustMinuteDelta(app, ahead);
        // start 10 minutes later, reminder 5 minutes before it
        assertEquals(unadjusted + 5 * 60000, lastDhuhrAlarm());
    }

    @Test
    public void theReminderTextCountsTheMinutesAheadWithoutASign() {
        UserSettingsManager.saveLatestLocation(app, 39.9, 116.4, 50);
        HashMap<String, Integer> ahead = new HashMap<>();
        ahead.put("asr", -10);
        ahead.put("dhuhr", -1);
        // A negative reminder delta means minutes before the prayer. The subtitle must show 10 and
        // 1 with no minus sign. 1 takes the singular minute_to string and 10 takes minutes_to,
        // each followed by the prayer's Chinese name.
        UserSettingsManager.savePrayTimeAlarmAdjustMinuteDelta(app, ahead);
        Robolectric.buildService(AlarmIntentService.class).create().startCommand(0, 1);
        HashMap<String, String> texts = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent ring = shadowOf(alarm.operation).getSavedIntent();
            // Keyed by prayer name, so a later day's alarm overwrites an earlier one; the
            // assertions rely on each day giving the same text for a prayer.
            texts.put(ring.getStringExtra(AlarmReceiver.Notification_Prayer_Name), ring.getStringExtra(AlarmReceiver.Notification_Subtitle));
        }
        assertEquals("10" + app.getString(R.string.minutes_to) + " 晡礼, 请做好小净", texts.get("asr"));
        assertEquals("1" + app.getString(R.string.minute_to) + " 晌礼, 请做好小净", texts.get("dhuhr"));
    }
}
