/*
 * Robolectric test that takes CalendarViewActivity through setup and drains the main looper. It
 * then compares the month and year labels with today's date and checks lower bounds on the day
 * grid and the event list.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.prayertimes.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The calendar opens on this month, with its days and the month's solar terms and festivals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarViewActivityTest {

    @Test
    public void opensOnThisMonthWithItsDaysAndEvents() {
        CalendarViewActivity a = Robolectric.buildActivity(CalendarViewActivity.class).setup().get();
        // Runs work posted to the main thread, so the views are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar now = Calendar.getInstance();
        // The month label is zero-padded; for example, March must read "03".
        assertEquals(String.format("%02d", now.get(Calendar.MONTH) + 1), ((TextView) a.findViewById(R.id.calendar_view_gregorian_month_label)).getText().toString());
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), ((TextView) a.findViewById(R.id.calendar_view_gregorian_year_label)).getText().toString());
        GridView grid = a.findViewById(R.id.calendar_view_month_grid);
        // 28 is the length of the shortest month, so every month passes whatever padding cells the
        // grid adds.
        assertTrue(grid.getAdapter().getCount() >= 28);
        // every month holds two solar terms
        ListView events = a.findViewById(R.id.calendar_view_event_list);
        // 2 is only a lower bound, because festivals may add entries.
        assertTrue(events.getAdapter().getCount() >= 2);
    }
}
