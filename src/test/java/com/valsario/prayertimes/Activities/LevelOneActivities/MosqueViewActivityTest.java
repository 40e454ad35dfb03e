/*
 * Saves a location beside a known mosque, builds the mosque list and expects that mosque in the
 * nearby row. It then taps that row and follows the started intent into the detail screen, whose
 * first row must show the same name. @Config puts the plain android Application in place, so only
 * the activities under test run the app's code.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelTwoActivities.MosqueDetailWithPrayerTimeSyncActivity;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Mosques near the stored place first, then all by initial; a tap opens the mosque's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MosqueViewActivityTest {

    @Test
    public void listsTheNearbyMosqueFirstAndOpensItsPage() {
        // beside Niujie mosque in Beijing
        UserSettingsManager.saveLatestLocation(RuntimeEnvironment.getApplication(), 39.8850, 116.3640, 50);
        // setup() takes the activity through create, start and resume, so the list's adapter is
        // filled before the checks read it.
        MosqueViewActivity a = Robolectric.buildActivity(MosqueViewActivity.class).setup().get();
        ListView list = a.findViewById(R.id.mosque_list_view);
        assertTrue(list.getAdapter().getCount() > 30);
        // The nearby title is read from position 1, so the nearest mosque is expected in that row,
        // not in row 0.
        TextView first = list.getAdapter().getView(1, null, list).findViewById(R.id.mosque_list_view_nearby_cell_title_label);
        assertEquals("牛街礼拜寺", first.getText().toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Robolectric records the intent instead of launching it, so the detail activity is built
        // below from that same intent to see what it carries.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MosqueDetailWithPrayerTimeSyncActivity.class.getName(), detail.getComponent().getClassName());
        MosqueDetailWithPrayerTimeSyncActivity d = Robolectric.buildActivity(MosqueDetailWithPrayerTimeSyncActivity.class, detail).setup().get();
        ListView info = d.findViewById(R.id.mosque_detail_activity_with_prayer_time_list_view);
        TextView name = info.getAdapter().getView(0, null, info).findViewById(R.id.mosque_detail_cell_1_title_label);
        assertEquals("牛街礼拜寺", name.getText().toString());
    }
}
