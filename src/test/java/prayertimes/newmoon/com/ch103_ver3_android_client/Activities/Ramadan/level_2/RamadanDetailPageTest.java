/*
 * Robolectric test for the 30-day Ramadan list. It saves a place as a lat/lng string, starts the
 * page, and checks that its 15 rows show days 0 to 14 on the left and days 15 to 29 on the right,
 * each against PrayTime's own results. ramadan and assertDay are public so that
 * RamadanFragmentTest can reuse them. The share button is then expected to write a nonempty image
 * file and start ShareImageActivity with it.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Ramadan.level_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.ShareImageActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

@RunWith(RobolectricTestRunner.class)
public class RamadanDetailPageTest {

    /** The 30 days of Ramadan PrayTime gives for a place, as the page asks for them. */
    public static ArrayList<HashMap<String, Object>> ramadan(Context context, double lat, double lng) {
        PrayTime prayTime = new PrayTime();
        // Makes the same call the page is expected to make: today's date, the 0 argument, the base
        // time zone and the saved methods, so the days match only if the page uses these settings
        // too.
        return prayTime.getSuhurAndIftarTimes(new Date(), lat, lng, 0, prayTime.getBaseTimeZone(),
                UserSettings.getCalculationMethod(context), UserSettings.getJuristicMethod(context));
    }

    private static String text(View row, String name) {
        Context context = row.getContext();
        // Column views are found by id name, the item prefix plus a field and _left or _right, so
        // side must be exactly left or right.
        int id = context.getResources().getIdentifier("ramadan_fragment_listview_item_" + name, "id", context.getPackageName());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** One column of a row against one day: weekday (主麻日 on Fridays), month.day, suhur end, iftar. */
    public static void assertDay(View row, String side, HashMap<String, Object> day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) day.get("date"));
        String week = text(row, "week_label_" + side);
        // Comparing two booleans checks both directions: a Friday must show that text, and any
        // other day must not.
        assertEquals(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY, "主麻日".equals(week));
        // date_string has the form Y-M-D; parts 1 and 2 joined by a dot give the expected label.
        String[] ymd = ((String) day.get("date_string")).split("-");
        assertEquals(ymd[1] + "." + ymd[2], text(row, "date_label_" + side));
        assertEquals(day.get("imsak_string"), text(row, "fengzhai_time_label_" + side));
        assertEquals(day.get("maghrib_string"), text(row, "kaizhai_time_label_" + side));
    }

    @Test
    public void showsTheThirtyDaysOfTheSavedPlaceInTwoColumnsAndSharesThem() {
        Context app = RuntimeEnvironment.getApplication();
        // Saved before the activity is built so that its setup reads this place; the same
        // coordinates are used for the expected days.
        UserSettings.saveRamadanLocation(app, "38.47/106.28");
        // try-with-resources closes the controller, which tears down the activity when the test
        // ends.
        try (ActivityController<RamadanDetailPage> controller = Robolectric.buildActivity(RamadanDetailPage.class).setup()) {
            RamadanDetailPage page = controller.get();
            ListView list = page.findViewById(R.id.level_one_fragment_ramadan_listView);
            ListAdapter adapter = list.getAdapter();
            ArrayList<HashMap<String, Object>> days = ramadan(app, 38.47, 106.28);
            assertEquals(30, days.size());
            // Two days to a row, so 30 days fill 15 rows.
            assertEquals(15, adapter.getCount());
            for (int row = 0; row < 15; row++) {
                View view = adapter.getView(row, null, list);
                // Row r pairs day r on the left with day r + 15 on the right: row 0 holds days 0
                // and 15, row 14 holds days 14 and 29.
                assertDay(view, "left", days.get(row));
                assertDay(view, "right", days.get(row + 15));
            }

            page.findViewById(R.id.level_one_fragment_ramadan_share_button).performClick();
            // Moves the main looper's clock 300 ms ahead, so posted work due within that time runs
            // before the started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Intent share = shadowOf(page).getNextStartedActivity();
            assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
            // ShareActivitiesTest sends ShareImageActivity these same extras; the image path must
            // name a file with nonzero length.
            assertEquals("ramadan_snap", share.getStringExtra("type"));
            assertEquals("ramadan_schedule_snap", share.getStringExtra("value"));
            assertTrue(new File(share.getStringExtra("image_file_path")).length() > 0);
        }
    }
}
