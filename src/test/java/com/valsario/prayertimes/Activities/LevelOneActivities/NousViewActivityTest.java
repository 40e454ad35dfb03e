/*
 * Builds the knowledge hub, clicks its first left button and expects the prayer-action guide to be
 * started. The guide is then built from that intent, and its list is checked for a title row, a
 * picture row and more than seven rows. A second test builds the guide with no intent and checks
 * how its steps are numbered.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelTwoActivities.PrayActionViewActivity;
import com.valsario.prayertimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The knowledge hub's first button opens the prayer-action guide read from pray_tips. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NousViewActivityTest {

    @Test
    public void firstButtonOpensTheGuideWithItsTitleImagesAndSteps() {
        NousViewActivity a = Robolectric.buildActivity(NousViewActivity.class).setup().get();
        // The click runs the button's listener at once, so the intent is already recorded on the
        // next line.
        a.findViewById(R.id.nous_view_left_button1).performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(PrayActionViewActivity.class.getName(), guide.getComponent().getClassName());

        // The guide is built from the recorded intent, so any extras the hub puts on it reach the
        // guide as they would on a device.
        PrayActionViewActivity p = Robolectric.buildActivity(PrayActionViewActivity.class, guide).setup().get();
        ListView list = p.findViewById(R.id.prayAction_view_listView);
        assertTrue(list.getAdapter().getCount() > 7);
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.prayaction_view_activity_item1_title);
        assertTrue(title.getText().length() > 0);
        // row 1 is the first step's picture, a knowledge_ drawable
        assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.prayaction_view_activity_item2_imageView) != null);
    }

    @Test
    public void theGuideNumbersItsStepsOneByOne() {
        // No intent is passed here, so the guide must fill its list without extras from the hub.
        PrayActionViewActivity p = Robolectric.buildActivity(PrayActionViewActivity.class).setup().get();
        ListView list = p.findViewById(R.id.prayAction_view_listView);
        // rows: title, picture, step 1, ode, picture, step 2
        TextView number = list.getAdapter().getView(5, null, list).findViewById(R.id.prayaction_view_activity_item3_desctiption_number);
        // Row 5 reads "2", so the number counts steps only: the title, picture and ode rows do not
        // advance it.
        assertEquals("2", number.getText().toString());
    }
}
