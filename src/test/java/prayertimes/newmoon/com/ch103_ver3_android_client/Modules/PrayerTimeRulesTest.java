/*
 * Runs PrayerTimeHelper, the check and save helpers and the list-data helper on the app context.
 * setUp saves the location, and computed() reads it back the same way, so test and helpers start
 * from the same base times. Expected times are set relative to the wall clock. placeNow turns them
 * into per-prayer offsets in seconds and saves them in settings. The helpers apply those offsets
 * themselves, so they see today's windows laid out as the test wants.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.App.MyApp;

import static org.junit.Assert.*;

/**
 * The rules the prayer-time screen rests on: the next prayer, the user's offsets, the did-pray
 * records of the days table and the alarm data. "Now" is placed inside a chosen prayer window
 * through the offsets, the way a user would shift the times.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeRulesTest {

    /**
     * The seven keys in the order getPrayerTimes returns them; timesFromNow and the loops index by
     * position.
     */
    private static final String[] NAMES = {"fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "isha"};
    private Context context;

    @Before
    public void setUp() {
        context = MyApp.app;
        // Latitude, longitude and an altitude of 400. The helpers and computed() both read this
        // saved location.
        UserSettings.saveCurrentLocation(context, 34.3416, 108.9398, 400);
    }

    /** Times at these minutes from now, in the order of NAMES. */
    private static LinkedHashMap<String, Date> timesFromNow(long... minutes) {
        LinkedHashMap<String, Date> times = new LinkedHashMap<>();
        // One clock reading serves all seven times, so their spacing is exactly the given minutes.
        long now = System.currentTimeMillis();
        for (int i = 0; i < NAMES.length; i++) {
            // minutes must hold at least seven values, or an ArrayIndexOutOfBoundsException is
            // thrown.
            times.put(NAMES[i], new Date(now + minutes[i] * 60000));
        }
        return times;
    }

    /**
     * Raw times for the day from the saved location, base time zone and saved methods, with no
     * user offsets.
     */
    private LinkedHashMap<String, Date> computed(Date day) {
        PrayTime prayTime = new PrayTime();
        HashMap<String, Double> at = UserSettings.getLatestLocation(context);
        return prayTime.getPrayerTimes(day, at.get("latitude"), at.get("longitude"), at.get("altitude"),
                prayTime.getBaseTimeZone(), UserSettings.getCalculationMethod(context), UserSettings.getJuristicMethod(context));
    }

    /** Saves offsets that move today's computed times to these minutes from now. */
    private LinkedHashMap<String, Date> placeNow(long... minutes) throws Exception {
        LinkedHashMap<String, Date> wanted = timesFromNow(minutes);
        LinkedHashMap<String, Date> base = computed(new Date());
        JSONObject deltas = new JSONObject();
        for (String name : NAMES) {
            // Whole seconds by integer division, so the sub-second part is dropped. For example,
            // 90500 ms gives 90 s, and shifted times can sit up to a second off the wanted ones.
            deltas.put(name, (wanted.get(name).getTime() - base.get(name).getTime()) / 1000);
        }
        UserSettings.savePrayTimeAdjustSecondDelta(context, deltas);
        // Gives today's times with the saved offsets applied, as the helpers under test will
        // compute them.
        return PrayerTimeHelper.offsetPrayerTimeWithAdjustValues(context, computed(new Date()));
    }

    private Cursor today(SQLiteDatabase db) {
        // Gregorian year, month from 1 and day, the columns the days row is keyed by.
        DateComponents dc = DateHelper.getDateComponents(new Date(), false);
        Cursor c = db.rawQuery("SELECT * FROM days WHERE year = ? AND month = ? AND day = ?",
                new String[]{String.valueOf(dc.year), String.valueOf(dc.month), String.valueOf(dc.day)});
        // Fails the test if today has no row, so callers can read columns straight away.
        assertTrue(c.moveToFirst());
        return c;
    }

    private SQLiteDatabase userDB() {
        return SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(context), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Test
    public void nextPrayerSkipsSunriseAndShowsTheCurrentOneForFiveMinutes() {
        // Fajr started 30 minutes ago, more than five minutes, so no current prayer is reported.
        // Sunrise, 30 minutes ahead, is skipped, and dhuhr is next.
        HashMap<String, Object> next = PrayerTimeHelper.getNextPrayers(context, timesFromNow(-30, 30, 300, 500, 600, 600, 700));
        assertEquals("dhuhr", next.get("prayer_name"));
        assertFalse(next.containsKey("is_current_prayer"));

        LinkedHashMap<String, Date> asrJustBegun = timesFromNow(-600, -500, -300, -2, 100, 100, 200);
        next = PrayerTimeHelper.getNextPrayers(context, asrJustBegun);
        assertEquals(true, next.get("is_current_prayer"));
        // Asr began 2 minutes ago, inside its five-minute current window, which ends at asr plus
        // 300000 ms.
        assertEquals(asrJustBegun.get("asr").getTime() + 5 * 60000, ((Date) next.get("current_prayer_end_date")).getTime());
        // Sunset, at the same minute as maghrib, is not returned; maghrib is.
        assertEquals("maghrib", next.get("prayer_name"));
        assertEquals(asrJustBegun.get("maghrib"), next.get("date"));
    }

    @Test
    public void afterIshaTheNextPrayerIsAComputedFajr() {
        // Every time today is past, and isha was an hour ago.
        HashMap<String, Object> next = PrayerTimeHelper.getNextPrayers(context, timesFromNow(-700, -600, -500, -400, -300, -300, -60));
        assertEquals("fajr", next.get("prayer_name"));
        // The expected fajr is today's before 12:00 local time and tomorrow's from 12:00 on, so
        // the test picks the day the same way.
        boolean afternoon = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12;
        Date day = new Date(System.currentTimeMillis() + (afternoon ? 24 * 3600 * 1000L : 0));
        assertEquals(computed(day).get("fajr"), next.get("date"));
    }

    @Test
    public void offsetsShiftEachPrayerBySeconds() throws Exception {
        // Offsets are in seconds: -120 moves fajr two minutes earlier and 600 moves dhuhr ten
        // minutes later. Prayers missing from the JSON stay unchanged.
        UserSettings.savePrayTimeAdjustSecondDelta(context, new JSONObject("{\"fajr\":-120, \"dhuhr\":600}"));
        LinkedHashMap<String, Date> plain = computed(new Date());
        LinkedHashMap<String, Date> shifted = PrayerTimeHelper.offsetPrayerTimeWithAdjustValues(context, computed(new Date()));
        assertEquals(plain.get("fajr").getTime() - 120000, shifted.get("fajr").getTime());
        assertEquals(plain.get("dhuhr").getTime() + 600000, shifted.get("dhuhr").getTime());
        assertEquals(plain.get("asr"), shifted.get("asr"));
    }

    @Test
    public void startingAndFinishingAPrayerIsRecordedForToday() throws Exception {
        PrayerTimeCheckPrayerHelper check = new PrayerTimeCheckPrayerHelper(context);
        PrayerTimeSaveUserPrayHelper pray = new PrayerTimeSaveUserPrayHelper(context);
        // between sunrise and dhuhr nothing can be prayed
        placeNow(-400, -100, 30, 200, 300, 300, 400);
        assertEquals("none", check.getCurrentPrayingInfo().get("type"));

        // Dhuhr began 10 minutes ago, so it should be offered for starting.
        placeNow(-400, -300, -10, 200, 300, 300, 400);
        Map<String, Object> info = check.getCurrentPrayingInfo();
        assertEquals("should_show", info.get("type"));
        assertEquals("dhuhr", info.get("prayer_name"));

        // Stores a start for the current prayer. The state becomes ongoing, with a start within
        // two seconds of now.
        pray.saveNowPraying();
        info = check.getCurrentPrayingInfo();
        assertEquals("ongoing", info.get("type"));
        assertEquals(System.currentTimeMillis(), ((Date) info.get("prayer_start_date")).getTime(), 2000);

        SQLiteDatabase db = userDB();
        // Moves the stored start two minutes back so stopping records about 120 seconds. The
        // update has no WHERE clause and changes every row, but only today's row is read.
        db.execSQL("UPDATE days SET dhuhr_start = ?", new Object[]{
                DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(new Date(System.currentTimeMillis() - 120000))});
        pray.saveNowStopPraying();
        Cursor row = today(db);
        // Duration in seconds, with 2 seconds allowed for the time between the update and the
        // stop.
        assertEquals(120, row.getLong(row.getColumnIndex("dhuhr_duration")), 2);
        assertTrue(row.isNull(row.getColumnIndex("asr_start")));
        // The row also keeps the location saved in setUp.
        assertEquals(34.3416, row.getDouble(row.getColumnIndex("latitude")), 1e-9);
        row.close();
        db.close();
        // Once dhuhr is recorded, the state is none again, even though its window is still open.
        assertEquals("none", check.getCurrentPrayingInfo().get("type"));
    }

    @Test
    public void finishingWithoutAStartClosesTheLastStartedPrayerAtItsWindowEnd() throws Exception {
        placeNow(-400, -300, -10, 200, 300, 300, 400);
        // Starts dhuhr and never stops it.
        new PrayerTimeSaveUserPrayHelper(context).saveNowPraying();
        // later, in the asr window, with asr never started
        LinkedHashMap<String, Date> times = placeNow(-460, -360, -70, -15, 100, 100, 200);
        SQLiteDatabase db = userDB();
        // A start five minutes after dhuhr began, a fixed point inside its window.
        Date dhuhrStart = new Date(times.get("dhuhr").getTime() + 5 * 60000);
        db.execSQL("UPDATE days SET dhuhr_start = ?", new Object[]{DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(dhuhrStart)});
        // With asr never started, stopping closes the still-open dhuhr.
        new PrayerTimeSaveUserPrayHelper(context).saveNowStopPraying();
        Cursor row = today(db);
        // Dhuhr ends one second before asr. Dhuhr at -70 and a start at -65 minutes, with asr at
        // -15, give 50 minutes minus 1 s, 2999 s. The 1 s tolerance covers the truncated offsets.
        long expected = (times.get("asr").getTime() - 1000 - dhuhrStart.getTime()) / 1000;
        assertEquals(expected, row.getLong(row.getColumnIndex("dhuhr_duration")), 1);
        assertEquals(0, row.getLong(row.getColumnIndex("asr_duration")));
        row.close();
        db.close();
    }

    @Test
    public void alarmDataCarriesOffsetsAndSwitches() throws Exception {
        // Moves maghrib's alarm five minutes earlier and switches asr's off.
        UserSettings.savePrayTimeAdjustSecondDelta(context, new JSONObject("{\"maghrib\":-300}"));
        UserSettings.savePrayTimeAlarmActivation(context, new JSONObject("{\"asr\":false}"));
        LinkedHashMap<String, Date> plain = computed(new Date());
        ArrayList<HashMap<String, Object>> clocks = PrayerTimeListDataHelper.generatePrayerTimesClockData(context, computed(new Date()));
        // One clock entry per time, in NAMES order, with sunrise and sunset included.
        assertEquals(7, clocks.size());
        for (int i = 0; i < NAMES.length; i++) {
            HashMap<String, Object> clock = clocks.get(i);
            assertEquals(NAMES[i], clock.get("name"));
            long shift = NAMES[i].equals("maghrib") ? -300000 : 0;
            // alarm_date is the computed time plus the saved offset: -300 s becomes -300000 ms,
            // for maghrib only.
            assertEquals(plain.get(NAMES[i]).getTime() + shift, ((Date) clock.get("alarm_date")).getTime());
            // With no saved switch, sunrise's alarm is off and the rest are on; asr is off here
            // only because of the switch saved above.
            assertEquals(!NAMES[i].equals("asr") && !NAMES[i].equals("sunrise"), clock.get("alarm_on"));
        }
    }
}
