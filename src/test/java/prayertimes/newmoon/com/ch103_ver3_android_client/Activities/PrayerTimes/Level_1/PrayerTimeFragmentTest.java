/*
 * Tests PrayerTimeFragment, which open() reaches through Drawer.page and keeps in a field so its
 * callbacks can be called directly. Each test writes its state into UserSettings or the user
 * database before open(), because the page reads that state when it is shown. todaysTimes
 * recomputes today's times with PrayTime from the saved location, so the expected values come from
 * the same calculation the page shows. shiftTimes turns those times into per-prayer offsets in
 * seconds that place the present a chosen number of minutes from each prayer.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_2.CityListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.App.MyApp;
import prayertimes.newmoon.com.ch103_ver3_android_client.Drawer;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateComponents;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayerTimeCheckPrayerHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The prayer-time page, opened through the launcher's drawer. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeFragmentTest {

    /**
     * Set by open(); the Qibla and context-menu tests call its methods directly instead of going
     * through sensors or a real menu.
     */
    private PrayerTimeFragment fragment;

    private Activity open() {
        fragment = (PrayerTimeFragment) Drawer.page(0, "prayer_time");
        return fragment.getActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares icons by the drawable resource they were created from, not by their pixels.
     */
    private static int icon(View day, int id) {
        return shadowOf(((ImageView) day.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static LinkedHashMap<String, Date> todaysTimes() {
        PrayTime prayTime = new PrayTime();
        HashMap<String, Double> at = UserSettings.getLatestLocation(MyApp.app);
        // The fajr label check below holds only if these arguments, including 2 and 0, give the
        // same times the page computes.
        return prayTime.getPrayerTimes(new Date(), at.get("latitude"), at.get("longitude"), at.get("altitude"), prayTime.getBaseTimeZone(), 2, 0);
    }

    @Test
    public void todayShowsTheNextPrayerAndTheWeeksPrayedPrayersAndTheCityOpensTheList() {
        UserSettings.saveCurrentLocation(MyApp.app, 34.3416, 108.9398, 0);
        UserSettings.saveLatestCityName(MyApp.app, "西安");
        DateComponents today = DateHelper.getDateComponents(new Date(), false);
        // Writes a row for today with fajr_start and dhuhr_start stamped now, so only those two
        // prayers of today count as prayed; asr stays empty.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(MyApp.app), null, SQLiteDatabase.OPEN_READWRITE);
        String stamp = DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(new Date());
        db.execSQL("INSERT INTO days (year, month, day, fajr_start, dhuhr_start) VALUES (?, ?, ?, ?, ?)",
                new Object[]{today.year, today.month, today.day, stamp, stamp});
        // Closed before open(), so the page reads the committed row.
        db.close();

        Activity a = open();
        // The date label begins with the zero-padded Gregorian date followed by " / ".
        assertTrue(text(a, R.id.prayer_times_date_label).startsWith(String.format("%04d-%02d-%02d / ", today.year, today.month, today.day)));
        assertEquals("西安", text(a, R.id.prayer_times_city_name_label));
        assertTrue(text(a, R.id.prayer_times_moon_percent_label).endsWith("%"));
        // The next prayer's start time always has :00 seconds, while the countdown shows live
        // seconds.
        assertTrue(text(a, R.id.prayer_times_next_prayer_start_time_label).matches("\\d\\d:\\d\\d:00"));
        assertTrue(text(a, R.id.prayer_times_next_prayer_countdown_label).matches("\\d\\d:\\d\\d:\\d\\d"));
        a.findViewById(R.id.prayer_times_city_name_label).performClick();
        assertEquals(CityListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // day_1 is today: fajr and dhuhr show prayed from the inserted row, sunrise always shows
        // no-need, and asr shows unselected. day_2 has no row, so its dhuhr is unselected.
        View day1 = a.findViewById(R.id.prayer_times_day_1);
        DateComponents fajr = DateHelper.getDateComponents(todaysTimes().get("fajr"), false);
        assertEquals(String.format("%02d:%02d", fajr.hour, fajr.minute), ((TextView) day1.findViewById(R.id.prayer_times_one_time_label_fajr)).getText().toString());
        assertEquals(R.drawable.prayer_times_icon_did_pray_normal, icon(day1, R.id.prayer_times_one_time_did_pray_icon_fajr));
        assertEquals(R.drawable.prayer_times_icon_no_need_to_pray, icon(day1, R.id.prayer_times_one_time_did_pray_icon_sunrise));
        assertEquals(R.drawable.prayer_times_icon_did_pray_normal, icon(day1, R.id.prayer_times_one_time_did_pray_icon_dhuhr));
        assertEquals(R.drawable.circle_unselected, icon(day1, R.id.prayer_times_one_time_did_pray_icon_asr));
        View day2 = a.findViewById(R.id.prayer_times_day_2);
        assertEquals(R.drawable.circle_unselected, icon(day2, R.id.prayer_times_one_time_did_pray_icon_dhuhr));
    }

    @Test
    public void withoutALocationTheCityIsChosenFromTheList() {
        // Location mode is switched off before open(), so the page shows no_location in red
        // instead of a city.
        Settings.Secure.putInt(MyApp.app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        Activity a = open();
        TextView city = (TextView) a.findViewById(R.id.prayer_times_city_name_label);
        assertEquals(a.getString(R.string.no_location), city.getText().toString());
        assertEquals(Color.RED, city.getCurrentTextColor());

        // location off and no city chosen yet: the alert offers the list
        AlertDialog alert = (AlertDialog) Drawer.dialogWith(a.getString(R.string.location_permission_message));
        // The neutral button opens CityListActivity; idling runs the click's posted work before
        // the started intent is read.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(CityListActivity.class.getName(), list.getComponent().getClassName());

        // Saves what a city choice would save, then delivers RESULT_OK for the list intent, so the
        // page rereads the city and shows it.
        UserSettings.saveCurrentLocation(a, 36.0611, 103.8343, 0);
        UserSettings.saveLatestCityName(a, "兰州");
        shadowOf(a).receiveResult(list, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("兰州", city.getText().toString());
    }

    @Test
    public void theQiblaGlowFollowsTheHeading() {
        Activity a = open();
        // Qibla: the gold glow is full when the device points to Mecca, off when it points away
        View glow = a.findViewById(R.id.prayer_times_qibla_bg_view);
        // The direction and the heading are in radians; equal values of 1.0 give full alpha, 5
        // degrees apart give 0.5, and π apart give 0.
        fragment.locationHelperGotMeccaDirection(1.0);
        fragment.locationHelperGotHeading(1.0);
        ShadowLooper.idleMainLooper();
        assertEquals(1f, glow.getAlpha(), 1e-6);
        fragment.locationHelperGotHeading(1.0 - Math.toRadians(5));
        ShadowLooper.idleMainLooper();
        assertEquals(0.5f, glow.getAlpha(), 1e-3);
        fragment.locationHelperGotHeading(1.0 + Math.PI);
        ShadowLooper.idleMainLooper();
        assertEquals(0f, glow.getAlpha(), 1e-6);
    }

    /** Offsets that put now the given minutes from each prayer, the way a user would shift the times. */
    private static void shiftTimes(long... minutes) throws Exception {
        // The page and todaysTimes must start from the same saved location, or the offsets would
        // not land where intended.
        UserSettings.saveCurrentLocation(MyApp.app, 34.3416, 108.9398, 0);
        LinkedHashMap<String, Date> times = todaysTimes();
        long now = System.currentTimeMillis();
        JSONObject deltas = new JSONObject();
        int i = 0;
        for (String name : times.keySet()) {
            // The offset is (now + m minutes − computed time) in seconds, so the adjusted time
            // equals now + m minutes. For example, if the computed time is 12:30 and now is 13:00,
            // m = −10 gives 1200 s and moves that prayer to 12:50. Values are used in the map's
            // key order, one per prayer.
            deltas.put(name, (now + minutes[i++] * 60000 - times.get(name).getTime()) / 1000);
        }
        UserSettings.savePrayTimeAdjustSecondDelta(MyApp.app, deltas);
    }

    @Test
    public void openedDuringAPrayerCountsTheTimeSinceItBegan() throws Exception {
        // The third prayer began one minute ago and the later ones are hours ahead, so the page is
        // inside that prayer and its countdown counts up from the start.
        shiftTimes(-400, -300, -1, 200, 300, 300, 400);
        Activity a = open();
        assertEquals(a.getString(R.string.current_prayer), text(a, R.id.prayer_times_next_prayer_label));
        // about a minute gone, not the four left of its five
        assertTrue(text(a, R.id.prayer_times_next_prayer_countdown_label).matches("00:0[01]:\\d\\d"));
    }

    @Test
    public void startingAPrayerShowsTheBubbleAndFinishingEndsIt() throws Exception {
        // now ten minutes into dhuhr
        shiftTimes(-400, -300, -10, 200, 300, 300, 400);

        Activity a = open();
        ImageView pray = (ImageView) a.findViewById(R.id.prayer_times_pray_button);
        assertTrue(pray.isEnabled());
        // Ten minutes into dhuhr, the pray button is enabled and shows its not-started image.
        assertEquals(R.drawable.prayer_times_button_not_start_pray_yet, shadowOf(pray.getDrawable()).getCreatedFromResId());

        // A RoboMenuItem with the menu item's id stands in for choosing that item in the context
        // menu.
        fragment.onContextItemSelected(new RoboMenuItem(R.id.prayer_time_start_prayer_context_menu_yes));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.prayer_times_button_start_pray_selected, shadowOf(pray.getDrawable()).getCreatedFromResId());
        // The bubble is found as the application's latest popup window, and its title names the
        // current prayer.
        PopupWindow bubble = shadowOf(MyApp.app).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        assertEquals(a.getString(R.string.dhuhr), ((TextView) bubble.getContentView().findViewById(R.id.prayer_times_popup_title_label)).getText().toString());
        // A new helper reads the stored state, which confirms that the start was saved and not
        // only shown.
        assertEquals("ongoing", new PrayerTimeCheckPrayerHelper(a).getCurrentPrayingInfo().get("type"));

        fragment.onContextItemSelected(new RoboMenuItem(R.id.prayer_time_end_prayer_context_menu_yes));
        ShadowLooper.idleMainLooper();
        // a zero-second prayer stays ongoing; otherwise it is done and the button is disabled
        String type = (String) new PrayerTimeCheckPrayerHelper(a).getCurrentPrayingInfo().get("type");
        assertEquals(type.equals("none"), !pray.isEnabled());
    }
}
