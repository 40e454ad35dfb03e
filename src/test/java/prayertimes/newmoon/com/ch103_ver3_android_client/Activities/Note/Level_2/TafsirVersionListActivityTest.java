/*
 * Checks that the tafsir version tapped in the three-row list is stored once the screen is left: a
 * tap at position 1 followed by tapBack must save version 1 and finish with RESULT_OK.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

@RunWith(RobolectricTestRunner.class)
public class TafsirVersionListActivityTest {
    @Test
    public void theTappedVersionIsSavedOnBack() {
        TafsirVersionListActivity activity = Robolectric.buildActivity(TafsirVersionListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.tafsir_version_list_list_view);
        assertEquals(3, list.getAdapter().getCount());
        // A null view is passed; only the position picks the version.
        list.performItemClick(null, 1, 1);
        activity.tapBack(null);

        assertEquals(1, UserSettings.getSelectedTafirVersion(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
