/*
 * Tests CityListActivity, whose adapter rows are maps: letter headers with type letter_title and a
 * letter, and city rows with a district name. Choosing a city row saves its coordinates and name
 * to UserSettings and finishes with RESULT_OK, while a header row does nothing. The SideBar jumps
 * the list to a letter's header. tapStartSearch filters the list by the search field's text and
 * only shows a toast when nothing matches, leaving the previous rows in place.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_2;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.App.MyApp;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.CityListAdapter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.SideBar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.prayer_time_city_list_search_result_list_view);
    }

    /**
     * Adapter items come back as Object, so each row is cast to the map it is.
     */
    @SuppressWarnings("unchecked")
    private static int positionOf(ListView list, String district) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by district; the first row whose district equals the name gives the
            // position.
            if (district.equals(((Map<String, Object>) list.getAdapter().getItem(i)).get("district"))) {
                return i;
            }
        }
        // A missing city fails the test with its name instead of returning an index that would
        // click some other row.
        throw new AssertionError(district + " not listed");
    }

    @Test
    public void pickingACityFromTheLetterListSetsTheLocation() {
        CityListActivity activity = Robolectric.setupActivity(CityListActivity.class);
        ListView list = list(activity);
        assertEquals("letter_title", ((Map<?, ?>) list.getAdapter().getItem(0)).get("type"));
        int mecca = positionOf(list, "麦加");
        // a letter row is not a choice
        list.performItemClick(null, 0, 0);
        assertFalse(activity.isFinishing());

        // Position and id are both the city's index; no row view is passed.
        list.performItemClick(null, mecca, mecca);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The saved coordinates are those listed for the chosen city.
        assertEquals(21.4225, UserSettings.getLatestLocation(activity).get("latitude"), 1e-9);
        assertEquals(39.8262, UserSettings.getLatestLocation(activity).get("longitude"), 1e-9);
        assertEquals("麦加", UserSettings.getLatestCityName(activity));

        // the list opened again marks the chosen city
        CityListActivity again = Robolectric.setupActivity(CityListActivity.class);
        // A second activity marks the saved city by holding its row position in the adapter's
        // selectedIndex.
        assertEquals(Integer.valueOf(mecca), ((CityListAdapter) list(again).getAdapter()).selectedIndex);
    }

    @Test
    public void touchingALetterOfTheSideBarMovesTheListToItsHeader() {
        CityListActivity activity = Robolectric.setupActivity(CityListActivity.class);
        ListView list = list(activity);
        int header = 0;
        while (!"M".equals(((Map<?, ?>) list.getAdapter().getItem(header)).get("letter"))) header++;
        View bar = activity.findViewById(R.id.hintSideBar);
        // Takes the y at the middle of M's band, with the bar's height split equally among
        // LETTERS. For example, if M were at index 12 of 26 letters on a 520-pixel bar, y = 12.5 ×
        // 520 / 26 = 250.
        float y = (java.util.Arrays.asList(SideBar.LETTERS).indexOf("M") + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        // x is two pixels inside the bar's right edge, so both the down and up events fall on the
        // bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() - 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() - 2, y, 0));
        ShadowLooper.idleMainLooper();
        // The list scrolls so that the M header is the first visible row.
        assertEquals(header, list.getFirstVisiblePosition());
    }

    @Test
    public void searchListsMatchesAndToastsWhenNothingMatches() {
        CityListActivity activity = Robolectric.setupActivity(CityListActivity.class);
        EditText field = (EditText) activity.findViewById(R.id.prayer_time_city_list_search_edit_text);
        field.setText("lanzhou");
        // The search is started directly with a null view; the key is the field's text, and a
        // Latin key matches the city's listed name.
        activity.tapStartSearch(null);
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("兰州", ((Map<?, ?>) list(activity).getAdapter().getItem(0)).get("district"));

        field.setText("Atlantis");
        activity.tapStartSearch(null);
        // Nothing matches, so only the city_list_info_search toast is shown.
        assertEquals(activity.getString(R.string.city_list_info_search), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCityStillListedAfterASearchWithoutMatchesCanBeChosen() {
        CityListActivity activity = Robolectric.setupActivity(CityListActivity.class);
        EditText field = (EditText) activity.findViewById(R.id.prayer_time_city_list_search_edit_text);
        field.setText("lanzhou");
        activity.tapStartSearch(null);
        field.setText("Atlantis");
        activity.tapStartSearch(null);

        // The earlier match is still row 0 after the failed search, so clicking it chooses that
        // city.
        list(activity).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals("兰州", UserSettings.getLatestCityName(activity));
    }
}
