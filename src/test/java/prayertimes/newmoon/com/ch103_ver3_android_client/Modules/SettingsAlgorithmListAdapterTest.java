/*
 * Follows the UI path to the calculation method list. It saves method 6 and Asr method 1, opens
 * the drawer's settings page and clicks its first row. It then builds the activity from the intent
 * that click started. Every row is rendered and its index noted when its check image is fully
 * opaque. So the test covers both the saved settings and how the adapter shows them.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2.SettingsAlgorithmListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Drawer;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/** The calculation methods' list, opened from the settings page of the launcher's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAlgorithmListAdapterTest {

    @Test
    public void onlyTheChosenMethodsAreTicked() {
        Context app = RuntimeEnvironment.getApplication();
        UserSettings.saveCalculationMethod(app, 6);
        UserSettings.saveJuristicMethod(app, 1);
        ListView settings = Drawer.page(8, "settings").getView().findViewById(R.id.settings_main_content_listView);
        shadowOf(settings).performItemClick(0);
        ListView list = Robolectric.buildActivity(SettingsAlgorithmListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get()
                .findViewById(R.id.settings_prayer_algorithm_list_view);
        StringBuilder ticked = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Title rows may have no check view, hence the null test. A row counts as ticked only
            // at alpha 1.
            View tick = list.getAdapter().getView(i, null, list).findViewById(R.id.ettings_prayer_algorithm_list_name_item_check_image_view);
            if (tick != null && tick.getAlpha() == 1f) ticked.append(i).append(' ');
        }
        // title, 7 methods, title, 2 Asr methods: Tehran (method 6) is row 7, Hanafi (Asr 1) is row 10
        assertEquals("7 10 ", ticked.toString());
    }
}
