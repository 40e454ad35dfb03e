/*
 * Checks the statistics screen's week and month bar charts and the record loader against rows
 * written straight into the days table of the user database. recordThisWeek gives each day of the
 * current week a known number of prayers, so bar values can be predicted. The bars must line up
 * with the pages StatisticsCalendarGenerator builds. That means the same page count, the same
 * first date and the same month index. The spring-clock test swaps the default zone and restores
 * it in finally.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prayertimes.newmoon.com.ch103_ver3_android_client.Views.CalendarBarChartView;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.CalendarView;

@RunWith(RobolectricTestRunner.class)
public class StatisticsBarChartGeneratorTest {
    /**
     * Five prayers in record order. record marks the first count of them, so a count of 3 means
     * fajr, dhuhr and asr.
     */
    static final String[] PRAYERS = {"fajr", "dhuhr", "asr", "maghrib", "isha"};

    private Context context;

    /** Records the first count prayers of the given day in UserData.db, as the pray button does. */
    static void record(Context context, Calendar day, int count) {
        // Opens and closes its own connection on each call, so any test can use it without shared
        // state.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(context), null,
                SQLiteDatabase.OPEN_READWRITE);
        ContentValues row = new ContentValues();
        row.put("year", day.get(Calendar.YEAR));
        // Calendar counts months from 0, the table from 1.
        row.put("month", day.get(Calendar.MONTH) + 1);
        row.put("day", day.get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < count; i++) {
            // The start is the Calendar's instant, so it keeps whatever time of day the Calendar
            // holds.
            row.put(PRAYERS[i] + "_start", DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(day.getTime()));
        }
        db.insert("days", null, row);
        db.close();
    }

    /** This week, day k of the week (from its first day) has min(k, 5) prayers recorded. */
    public static void recordThisWeek(Context context) {
        Calendar day = Calendar.getInstance();
        // Moves to the locale's first day of the current week and keeps the time of day.
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        for (int k = 0; k < 7; k++) {
            // The seven days get 0, 1, 2, 3, 4, 5 and 5 prayers.
            record(context, day, Math.min(k, 5));
            day.add(Calendar.DATE, 1);
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        recordThisWeek(context);
    }

    @Test
    public void weekBarsCountThePrayersOfEachDayOfTheCalendarWeekShownAbove() {
        List<CalendarView> weeks = new StatisticsCalendarGenerator(context, 720, 720).getWeekCalendarViews();
        List<CalendarBarChartView> bars = new StatisticsBarChartGenerator(context, 720, 240).getWeekBarChartViews();
        // One bar chart for each calendar week page.
        assertEquals(weeks.size(), bars.size());
        DateComponents today = DateHelper.getDateComponents(new java.util.Date(), false);
        int page = -1;
        for (int i = 0; i < weeks.size(); i++) {
            // Finds the page holding today by year and week number as DateHelper reports them.
            if (weeks.get(i).year == today.year && weeks.get(i).weekNumber == today.weekNumber) page = i;
        }
        assertTrue("today is in one of the week pages", page >= 0);
        DateComponents calendarFrom = DateHelper.getDateComponents(weeks.get(page).fromDate, false);
        DateComponents barFrom = DateHelper.getDateComponents(bars.get(page).fromDate, false);
        // Both views must start on the same day.
        assertEquals(Arrays.asList(calendarFrom.year, calendarFrom.month, calendarFrom.day),
                Arrays.asList(barFrom.year, barFrom.month, barFrom.day));
        // The seven daily counts written by recordThisWeek, starting from the week's first day.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 5), bars.get(page).dataArray);
    }

    @Test
    public void monthBarsCoverTheMonthsOfTheCalendarStrip() {
        List<CalendarView> months = new StatisticsCalendarGenerator(context, 720, 720).getMonthCalendarViews();
        List<CalendarBarChartView> bars = new StatisticsBarChartGenerator(context, 720, 240).getMonthBarChartViews();
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
        // The index matches Calendar.MONTH, so the list is taken to hold one entry per month of
        // the year, January first.
        CalendarBarChartView bar = bars.get(thisMonth);
        DateComponents from = DateHelper.getDateComponents(bar.fromDate, false);
        DateComponents to = DateHelper.getDateComponents(bar.toDate, false);
        assertEquals(months.get(thisMonth).year.intValue(), from.year);
        assertEquals(thisMonth + 1, from.month);
        assertEquals(1, from.day);
        // The last day is the month's length, e.g. 29 in a leap February, and there is one value
        // per day.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), to.day);
        assertEquals(to.day, bar.dataArray.size());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Today's place in its week. Tuesday with Sunday first gives 3 - 1 = 2. With Monday first,
        // Sunday gives 1 - 2 = -1, and adding 7 and taking % 7 makes it 6.
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.getInstance().getFirstDayOfWeek();
        // Today's bar holds the count recordThisWeek gave that weekday, capped at 5.
        assertEquals(Math.min((weekDay + 7) % 7, 5), bar.dataArray.get(today - 1).intValue());
    }

    @Test
    public void dayResultsFollowThePrayerOrderAndARangeHasFivePerDay() {
        StatisticsPrayerRecordLoader loader = new StatisticsPrayerRecordLoader(context);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        // The fourth day of the week, recorded with 3 prayers.
        day.add(Calendar.DATE, 3);
        // One Boolean per prayer in PRAYERS order; only the first three were recorded.
        assertEquals(Arrays.asList(true, true, true, false, false), loader.getPrayerRecordsResults(day.getTime()));

        Calendar end = (Calendar) day.clone();
        end.add(Calendar.DATE, 2);
        // Inclusive range of three days: 3 × 5 = 15 results, with 3 + 4 + 5 prayers done.
        List<Boolean> range = loader.getPrayerRecordsResults(day.getTime(), end.getTime());
        assertEquals(15, range.size());
        int done = 0;
        for (Boolean b : range) done += b ? 1 : 0;
        assertEquals(3 + 4 + 5, done);
    }

    @Test
    public void aMonthOverTheSpringClockChangeCountsItsLastDay() {
        TimeZone saved = TimeZone.getDefault();
        // Berlin's spring clock change falls in March, so one day in this range lasts only 23
        // hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Calendar from = new GregorianCalendar(2021, Calendar.MARCH, 1);
            Calendar to = new GregorianCalendar(2021, Calendar.MARCH, 31);
            // Only the last day is recorded, with all five prayers.
            record(context, to, 5);
            List<Boolean> range = new StatisticsPrayerRecordLoader(context).getPrayerRecordsResults(from.getTime(), to.getTime());
            // 155 results means all 31 days were counted. Dividing the span by 24-hour days would
            // lose one, because the 23-hour day makes the span just short of 30 full days.
            assertEquals(31 * 5, range.size());
            // Results 150 to 154 belong to the 31st, the only recorded day.
            assertEquals(Arrays.asList(true, true, true, true, true), range.subList(30 * 5, 31 * 5));
        } finally {
            // Restores the zone even when an assertion fails, so later tests keep their own zone.
            TimeZone.setDefault(saved);
        }
    }
}
