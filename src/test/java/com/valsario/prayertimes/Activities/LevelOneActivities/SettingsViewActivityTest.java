/*
 * Clicks every row of the settings list in order and checks which screen each click starts; rows 0
 * and 2 must start nothing.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;

import com.valsario.prayertimes.Activities.LevelTwoActivities.SettingsAboutActivity;
import com.valsario.prayertimes.Activities.LevelTwoActivities.SettingsCalculationActivity;
import com.valsario.prayertimes.Activities.LevelTwoActivities.SettingsContactUsActivity;
import com.valsario.prayertimes.Activities.LevelTwoActivities.SettingsHelpActivity;
import com.valsario.prayertimes.Activities.LevelTwoActivities.SettingsPrayerAlarmActivity;
import com.valsario.prayertimes.Activities.ShareActivities.ShareAppActivity;
import com.valsario.prayertimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsViewActivityTest {

    @Test
    public void eachItemOpensItsScreenAndTheHeadersNone() {
        SettingsViewActivity a = Robolectric.buildActivity(SettingsViewActivity.class).setup().get();
        ListView list = a.findViewById(R.id.settings_list);
        // Holds one entry per row: null marks a row whose click starts no screen, and each other
        // entry names the activity expected.
        Class<?>[] screens = {null, SettingsCalculationActivity.class, null, SettingsPrayerAlarmActivity.class,
                SettingsHelpActivity.class, ShareAppActivity.class, SettingsAboutActivity.class, SettingsContactUsActivity.class};
        // The array must match the adapter's count of 8, so a new row needs a new entry.
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Each click passes the row's laid-out child, its position, and an id equal to the
            // position.
            list.performItemClick(list.getChildAt(i), i, i);
            if (screens[i] == null) {
                // getNextStartedActivity removes the intent it returns, so each check sees only
                // what that row's click started, and null means nothing started.
                assertNull(shadowOf(a).getNextStartedActivity());
            } else {
                assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
