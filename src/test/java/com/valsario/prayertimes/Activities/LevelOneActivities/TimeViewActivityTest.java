/*
 * Each test saves a location, builds the time screen and runs one second of queued main-looper
 * work. The first test checks the status and date labels, the week lists' seven rows, fajr's alarm
 * switch and its setter. The second runs on a fixed screen, opens dhuhr's setter and drags along
 * the reminder ring with touch events sent to the window. It then checks the saved minute delta
 * and that the ring's centre is the container's centre.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.prayertimes.Display.CircleSlider;
import com.valsario.prayertimes.Display.SimpleCircleStroke;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The earlier version's time screen, as the main menu's first button opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeViewActivityTest {

    @Test
    public void showsTheStatusThenTheWeekOfListsWhoseAlarmSwitchIsSaved() {
        UserSettingsManager.saveLatestLocation(RuntimeEnvironment.getApplication(), 39.9, 116.4, 50);
        TimeViewActivity a = Robolectric.buildActivity(TimeViewActivity.class).setup().get();
        // idleFor moves the looper clock on by one second, so delayed posts due in that time also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String status = ((TextView) a.findViewById(R.id.time_view_prayer_status_title_label)).getText().toString();
        assertNotEquals("", status);
        assertNotEquals("", ((TextView) a.findViewById(R.id.time_view_islamic_date_label)).getText().toString());

        a.findViewById(R.id.time_view_top_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView today = a.findViewById(R.id.prayer_time_list_day_0);
        assertEquals(View.VISIBLE, ((View) today.getParent().getParent()).getVisibility());
        assertEquals(7, today.getAdapter().getCount());
        ListView lastDay = a.findViewById(R.id.prayer_time_list_day_6);
        assertEquals(7, lastDay.getAdapter().getCount());

        // Reading the value first lets the check work whichever state was saved; 1 - before turns
        // 0 into 1 and 1 into 0.
        int before = UserSettingsManager.getPrayTimeAlarmActivation(a).get("fajr");
        View fajrRow = today.getAdapter().getView(0, null, today);
        fajrRow.findViewById(R.id.prayer_time_cell_onoff_alarm_button).performClick();
        assertEquals(1 - before, (int) UserSettingsManager.getPrayTimeAlarmActivation(a).get("fajr"));

        fajrRow.findViewById(R.id.prayer_time_cell_start_analog_clock_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.fajr), ((TextView) a.findViewById(R.id.prayer_setter_prayer_title_label)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aFingerMovedAlongTheReminderRingSetsTheReminder() {
        UserSettingsManager.saveLatestLocation(RuntimeEnvironment.getApplication(), 39.9, 116.4, 50);
        TimeViewActivity a = Robolectric.buildActivity(TimeViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.time_view_top_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView today = a.findViewById(R.id.prayer_time_list_day_0);
        // Row 2 is dhuhr, the key under which the delta is read at the end.
        today.getAdapter().getView(2, null, today).findViewById(R.id.prayer_time_cell_set_offset_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the reminder (ritual washing) slider lies over the calibration image
        ViewGroup container = a.findViewById(R.id.circle_sliders_container);
        CircleSlider reminder = (CircleSlider) container.getChildAt(1);
        SimpleCircleStroke ring = reminder.backgroundCircle;
        int[] at = new int[2];
        ring.getLocationInWindow(at);
        // Both offsets use the width, taking the ring as square.
        float cx = at[0] + ring.getWidth() / 2f, cy = at[1] + ring.getWidth() / 2f;
        // from the handle, 10½ minutes' angle (63°) back along the ring as drawn
        double handle = reminder.headDegree;
        for (int step = 0; step <= 8; step++) {
            double angle = Math.toRadians(handle - 9 * Math.min(step, 7));
            // Step 0 presses at the handle, steps 1 to 7 move back 9 degrees each, and step 8
            // lifts at the 63-degree point.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 8 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x = cx + r·sin and y = cy − r·cos measure the angle clockwise from twelve o'clock
            // with y growing down. The events are in window coordinates, matching
            // getLocationInWindow.
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    cx + ring.radius * (float) Math.sin(angle), cy - ring.radius * (float) Math.cos(angle), 0));
        }
        assertEquals("10", ((TextView) a.findViewById(R.id.prayer_setter_ritual_washing_time_value_label)).getText().toString());
        a.findViewById(R.id.prayer_setter_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The setter saves on close, and a reminder ten minutes before dhuhr is stored as -10.
        assertEquals(-10, (int) UserSettingsManager.getPrayTimeAlarmAdjustMinuteDelta(a).get("dhuhr"));

        // The centre used for the touches must lie within half a pixel of the container's centre.
        container.getLocationInWindow(at);
        assertEquals(at[0] + container.getWidth() / 2f, cx, 0.5f);
        assertEquals(at[1] + container.getHeight() / 2f, cy, 0.5f);
    }
}
