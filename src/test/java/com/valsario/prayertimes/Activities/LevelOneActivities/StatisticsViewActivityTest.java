/*
 * Stores prayer records with SQLiteHelper, builds the statistics screen and reads the fragments of
 * its pager. Today's page counts done and not-done prayers, and the year page highlights the
 * current month and counts not-done slots. Another page lists a prayer's start, length and end.
 * Before each test, one record for today with fajr and dhuhr is saved. Fragments are found by type
 * once the main looper is idled.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsario.prayertimes.Display.StatisticsFifthFragment;
import com.valsario.prayertimes.Display.StatisticsFirstFragment;
import com.valsario.prayertimes.Display.StatisticsFourthFragment;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Statistics of the prayers stored in days: today's page and the year's months. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatisticsViewActivityTest {
    /**
     * Taken when the test instance is made; the setup record and the expected values all read
     * their date from it.
     */
    private final Calendar now = Calendar.getInstance();

    @Before
    public void twoPrayersToday() {
        HashMap<String, Object> day = new HashMap<>();
        day.put("year", now.get(Calendar.YEAR));
        day.put("month", now.get(Calendar.MONTH) + 1);
        day.put("day", now.get(Calendar.DAY_OF_MONTH));
        day.put("timezone", "+0000");
        day.put("latitude", 39.9);
        day.put("longitude", 116.4);
        day.put("altitude", 50.0);
        // Starts are stored as text that ends in the device's offset, such as +0800.
        String start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date());
        day.put("fajr_start", start);
        // Durations are in seconds: 600 is ten minutes, as the "10m" in the last test shows.
        day.put("fajr_duration", 600);
        day.put("dhuhr_start", start);
        day.put("dhuhr_duration", 300);
        SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication());
        helper.openDB();
        helper.savePrayTime(day);
        helper.closeDB();
    }

    @Test
    public void todaysPageCountsTheStoredPrayers() {
        StatisticsViewActivity a = Robolectric.buildActivity(StatisticsViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View today = fragment(a, StatisticsFifthFragment.class).getView();
        assertEquals("2", text(today, R.id.statistics_pray_time_done_count));
        assertEquals("3", text(today, R.id.statistics_pray_time_not_do_count));
        // Two of the five daily prayers are stored, so 3 are not done, and 2/5 gives 40.
        assertEquals("40", text(today, R.id.statistics_pray_time_percent));
    }

    @Test
    public void yearPageMarksThisMonthInItsOwnRow() {
        StatisticsViewActivity a = Robolectric.buildActivity(StatisticsViewActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.statistics_viewpager)).setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        View year = fragment(a, StatisticsFirstFragment.class).getView();
        int month = now.get(Calendar.MONTH) + 1;
        // 0xffb7f6ee is the highlight colour, compared as an ARGB int.
        assertEquals(0xffb7f6ee, background(monthCell(year, month)));
        // the cell in the same column of the other half-year stays plain
        int other = month > 6 ? month - 6 : month + 6;
        assertNotEquals(0xffb7f6ee, background(monthCell(year, other)));
    }

    @Test
    public void yearPageCountsNotDoneSlotsOnlyUpToToday() {
        StatisticsViewActivity a = Robolectric.buildActivity(StatisticsViewActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.statistics_viewpager)).setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        View year = fragment(a, StatisticsFirstFragment.class).getView();
        // the days after today cannot have been prayed yet
        assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH) * 5 - 2), text(year, R.id.statistics_pray_time_not_do_count));
    }

    @Test
    public void yesterdaysPageEndsAPrayerInTheOffsetItWasSavedIn() {
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // The formatter writes, and the Calendar below sets its fields, in GMT+03:00, so the start
        // is stored as 05:30+0300 whatever the device zone.
        stored.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar start = Calendar.getInstance(stored.getTimeZone());
        start.set(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH), 5, 30, 0);
        HashMap<String, Object> day = new HashMap<>();
        day.put("year", yesterday.get(Calendar.YEAR));
        day.put("month", yesterday.get(Calendar.MONTH) + 1);
        day.put("day", yesterday.get(Calendar.DAY_OF_MONTH));
        day.put("timezone", "+0300");
        day.put("latitude", 21.4);
        day.put("longitude", 39.8);
        day.put("altitude", 277.0);
        day.put("asr_start", stored.format(start.getTime()));
        day.put("asr_duration", 600);
        SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication());
        helper.openDB();
        helper.savePrayTime(day);
        helper.closeDB();

        StatisticsViewActivity a = Robolectric.buildActivity(StatisticsViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = texts(fragment(a, StatisticsFourthFragment.class).getView(), new ArrayList<String>());
        // The first "05:30" anchors the check, and the next two texts in view order must be the
        // length and the end. With no 05:30, at is -1 and subList throws.
        int at = texts.indexOf("05:30");
        assertEquals(Arrays.asList("05:30", "10m", "05:40"), texts.subList(at, at + 3));
    }

    /**
     * Walks parent before children, in child order, appending each TextView's text to into and
     * returning it.
     */
    private static List<String> texts(View v, List<String> into) {
        if (v instanceof TextView) into.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    /**
     * Returns the first fragment of that type, or fails with an AssertionError that names the
     * type.
     */
    private static Fragment fragment(StatisticsViewActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * findViewById returns the first match anywhere below v, so the parent check keeps only the
     * group that holds the month label directly, not an ancestor. Otherwise the search goes on
     * into the children, and null is returned when no cell matches.
     */
    private static View monthCell(View v, int month) {
        if (v instanceof ViewGroup) {
            TextView number = v.findViewById(R.id.statistics_pray_time_month_number);
            if (number != null && number.getParent() == v && number.getText().toString().equals(String.valueOf(month))) return v;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = monthCell(((ViewGroup) v).getChildAt(i), month);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Any background that is not a ColorDrawable counts as 0, so it never equals the highlight.
     */
    private static int background(View v) {
        return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
    }
}
