/*
 * Robolectric tests for the statistics page, opened from the drawer after
 * StatisticsBarChartGeneratorTest.recordThisWeek saves prayer records for the current week. As the
 * assertions read them, the day at position d in the week has its first d prayers done, up to
 * five. ticks reads the five tick images of the shown day and firstDone builds the expected list
 * for a count, so each check compares two lists of five booleans. The tests cover the week
 * summary, tapping days in the calendar, and folding into a twelve-month view with month paging.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Statistics.Level_1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import prayertimes.newmoon.com.ch103_ver3_android_client.Drawer;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.StatisticsBarChartGeneratorTest;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.CalendarView;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.HorizontalPagingEnabledScrollView;

/** The statistics page, opened through the launcher's drawer. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {
    private View root;

    @Before
    public void setUp() {
        // Records must exist before the page is built, which happens on the next line.
        StatisticsBarChartGeneratorTest.recordThisWeek(RuntimeEnvironment.getApplication());
        root = Drawer.page(4, "statistics").getView();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private List<Boolean> ticks() {
        List<Boolean> ticks = new ArrayList<>();
        for (int id : new int[]{R.id.level_one_fragment_statistics_day_prayer_tick_fajr, R.id.level_one_fragment_statistics_day_prayer_tick_dhuhr,
                R.id.level_one_fragment_statistics_day_prayer_tick_asr, R.id.level_one_fragment_statistics_day_prayer_tick_maghrib,
                R.id.level_one_fragment_statistics_day_prayer_tick_isha}) {
            ImageView tick = root.findViewById(id);
            // A tick counts as done only when its drawable was created from the did-pray icon; any
            // other icon counts as not done.
            ticks.add(shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.prayer_times_icon_did_pray_normal);
        }
        return ticks;
    }

    /**
     * firstDone(3) gives true, true, true, false, false.
     */
    private static List<Boolean> firstDone(int n) {
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < 5; i++) ticks.add(i < n);
        return ticks;
    }

    /**
     * Formats MM.dd-MM.dd; Calendar months start at 0, hence the +1.
     */
    private static String period(Calendar from, Calendar to) {
        return String.format("%02d.%02d-%02d.%02d", from.get(Calendar.MONTH) + 1, from.get(Calendar.DATE), to.get(Calendar.MONTH) + 1, to.get(Calendar.DATE));
    }

    @Test
    public void thisWeekShowsItsPrayerCountAndShareAndTodaysTicks() {
        Calendar from = Calendar.getInstance();
        // Today's position counted from the week's first day, with +7 keeping it between 0 and 6:
        // when the week starts on Monday (2) and today is Sunday (1), (1 - 2 + 7) % 7 = 6.
        int todayInWeek = (from.get(Calendar.DAY_OF_WEEK) - from.getFirstDayOfWeek() + 7) % 7;
        // from moves back to the first day of this week, and to is six days later.
        from.set(Calendar.DAY_OF_WEEK, from.getFirstDayOfWeek());
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 6);
        assertEquals(period(from, to), text(R.id.level_one_fragment_statistics_bottom_container_date_label));
        // 0+1+2+3+4+5+5 of 35 prayers
        assertEquals("20", text(R.id.level_one_fragment_statistics_bottom_container_prayer_number_label));
        // 20 of 35 is 0.5714..., shown as a percentage with two decimals.
        assertEquals("57.14%", text(R.id.level_one_fragment_statistics_bottom_container_duly_percentage_label));
        // Today's ticks follow its position in the week, capped at five prayers.
        assertEquals(firstDone(Math.min(todayInWeek, 5)), ticks());
    }

    @Test
    public void tappingADayShowsItsTicksAndFoldingShowsMonths() {
        HorizontalPagingEnabledScrollView strip = root.findViewById(R.id.level_one_fragment_statistics_calendar_horizontal_scroll_view);
        ViewGroup weeks = root.findViewById(R.id.level_one_fragment_statistics_calendar_scroll_view_content_layout);
        // The strip pages by week, so the child at currentPageNumber is the week on screen.
        CalendarView week = (CalendarView) weeks.getChildAt(strip.currentPageNumber);
        // A week is seven cells across; the touches use a y of a quarter cell, which assumes the
        // day cells start at the top of the view.
        float cell = week.getWidth() / 7f;
        // Drawing once into an off-screen bitmap runs the view's drawing before any touch is sent.
        week.draw(new Canvas(Bitmap.createBitmap(week.getWidth(), week.getHeight(), Bitmap.Config.ARGB_8888)));
        // Day 3 and then day 0: going back to day 0 checks that the ticks are cleared, not only
        // added.
        for (int day : new int[]{3, 0}) {
            long t = SystemClock.uptimeMillis();
            // x is the centre of the tapped cell: for day 3 on a 700-pixel week, cell is 100 and x
            // is 350.
            week.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell * day + cell / 2, cell / 4, 0));
            week.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cell * day + cell / 2, cell / 4, 0));
            assertEquals(firstDone(day), ticks());
        }

        root.findViewById(R.id.level_one_fragment_statistics_fold_calendar_button).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup bars = root.findViewById(R.id.level_one_fragment_statistics_bottom_bar_scroll_view_content_layout);
        // Folding switches to months, so the calendar and the bar strip each hold 12 children.
        assertEquals(Arrays.asList(12, 12), Arrays.asList(weeks.getChildCount(), bars.getChildCount()));
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_WEEK, month.getFirstDayOfWeek());
        // month now points to the first of the current month.
        month.set(Calendar.DATE, 1);
        // In January (month 0) the test steps forward instead of back.
        int step = month.get(Calendar.MONTH) > 0 ? -1 : 1;
        root.findViewById(step < 0 ? R.id.level_one_fragment_statistics_previous_button : R.id.level_one_fragment_statistics_next_button).performClick();
        month.add(Calendar.MONTH, step);
        Calendar end = (Calendar) month.clone();
        // end is the last day of the target month, so the label spans the whole month; for a
        // 30-day month it reads MM.01-MM.30.
        end.set(Calendar.DATE, end.getActualMaximum(Calendar.DATE));
        assertEquals(period(month, end), text(R.id.level_one_fragment_statistics_bottom_container_date_label));
    }
}
