/*
 * Robolectric test that the about list has 11 entries and that its first row's title shows the
 * version text.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsInfoScreensTest {

    @Test
    public void aboutStartsWithTheAppsVersion() {
        SettingsAboutListActivity a = Robolectric.buildActivity(SettingsAboutListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.settings_about_list_list_view);
        assertEquals(11, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.settings_about_list_title_item_title_label);
        // The version text is compared literally, so any change to it must be matched here.
        assertEquals("版本 3.0", first.getText().toString());
    }
}
