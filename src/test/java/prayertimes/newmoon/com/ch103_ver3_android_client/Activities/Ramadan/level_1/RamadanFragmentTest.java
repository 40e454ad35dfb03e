/*
 * Robolectric test that opens the Ramadan page from the drawer, checks its default place and iftar
 * time, then picks another county on the province and city wheels. It follows that choice into the
 * saved settings, into the page's iftar label and into the detail page it starts. Expected times
 * are worked out with PrayTime using the calculation and juristic methods saved in UserSettings,
 * so the test compares against the same calculation and not against fixed strings. Places and
 * their coordinates come from a JSON asset of provinces, cities and counties.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Ramadan.level_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Ramadan.level_2.RamadanDetailPage;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Ramadan.level_2.RamadanDetailPageTest;
import prayertimes.newmoon.com.ch103_ver3_android_client.Drawer;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BundleAccessFileHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/** The Ramadan page, opened through the launcher's drawer. */
@RunWith(RobolectricTestRunner.class)
public class RamadanFragmentTest {

    /**
     * Today's maghrib string for a place, which the page should show as its iftar time; entry 0 of
     * the day list is taken as today.
     */
    private static String iftar(Context context, double lat, double lng) {
        PrayTime prayTime = new PrayTime();
        ArrayList<HashMap<String, Object>> today = prayTime.getSuhurAndIftarTimesForDay(new Date(), lat, lng, 0,
                prayTime.getBaseTimeZone(), UserSettings.getCalculationMethod(context), UserSettings.getJuristicMethod(context));
        return (String) today.get(0).get("maghrib_string");
    }

    /**
     * Lists the keys in the order the JSONObject gives them; the drags rely on that order matching
     * the wheel, so a name's index is the number of items to drag.
     */
    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    /** Drags a wheel by whole items, as a finger does: down, move, up. */
    private static void drag(WheelPicker wheel, int items) {
        // One item is taken as a fifth of the wheel's height, which assumes five visible items;
        // the gesture starts at the centre.
        float itemHeight = wheel.getHeight() / 5f, x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving up by items times the item height scrolls the wheel forward by that many items:
        // for index 3 on a 500-pixel wheel, the item height is 100 and the finger moves 300
        // pixels.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - items * itemHeight, 0));
        // Lifting the finger at the moved position ends the gesture there.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - items * itemHeight, 0));
    }

    @Test
    public void aCountyPickedOnTheWheelsIsSavedAsLatLngAndUsedByBothRamadanScreens() throws Exception {
        // Drawer.page returns the fragment it shows; its activity and root view are used for the
        // rest of the test.
        Fragment shown = Drawer.page(7, "ramadan");
        Activity activity = shown.getActivity();
        View root = shown.getView();
        // The ramadan_fenzhai_label is only checked for two-digit HH:mm form; its value is not
        // worked out again.
        assertTrue(((TextView) root.findViewById(R.id.ramadan_fenzhai_label)).getText().toString().matches("\\d\\d:\\d\\d"));
        TextView iftarLabel = root.findViewById(R.id.ramadan_kaizhai_label);
        // With nothing saved, the page is expected to show this default place name and to use
        // 34.22, 108.95 for its iftar time.
        assertEquals("陕西省西安市雁塔区", ((TextView) root.findViewById(R.id.level_one_fragment_ramadan_location_label)).getText().toString());
        assertEquals(iftar(activity, 34.22, 108.95), iftarLabel.getText().toString());

        // Tapping the location container opens the wheels; idling lets the picker appear before
        // the drags.
        root.findViewById(R.id.level_one_fragment_ramadan_location_container).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject places = new JSONObject(BundleAccessFileHelper.loadStringFromAsset(activity, "jsons/ProvincesAndCitiesAndXianNames.json"));
        String province = "新疆维吾尔自治区", city = "喀什地区", county = "喀什市";
        // The province is dragged first, because the city wheel is expected to list that
        // province's cities, and the city index is taken from that province's keys.
        drag((WheelPicker) root.findViewById(R.id.level_one_fragment_ramadan_province), keys(places).indexOf(province));
        // The county wheel is not moved, so the test relies on the named county being the one the
        // county wheel shows after the city changes.
        drag((WheelPicker) root.findViewById(R.id.level_one_fragment_ramadan_city), keys(places.getJSONObject(province)).indexOf(city));
        root.findViewById(R.id.level_one_fragment_ramadan_menu_done_button).performClick();

        JSONObject place = places.getJSONObject(province).getJSONObject(city).getJSONObject(county);
        double lat = place.getDouble("lat"), lng = place.getDouble("lon");
        // The location is saved as the asset's own lat and lon strings joined by a slash, not as
        // reformatted doubles.
        assertEquals(place.getString("lat") + "/" + place.getString("lon"), UserSettings.getRamadanLocation(activity));
        // The display name is province, city and county joined with no separator.
        assertEquals(province + city + county, UserSettings.getRamadanCityName(activity));
        assertEquals(View.GONE, root.findViewById(R.id.level_one_fragment_ramadan_picker_layout_container).getVisibility());
        // The open page must show iftar for the new coordinates without being reopened.
        assertEquals(iftar(activity, lat, lng), iftarLabel.getText().toString());

        // See-more starts the detail page; the recorded intent is replayed into a fresh
        // RamadanDetailPage to check that it reads the newly saved place.
        root.findViewById(R.id.ramadan_see_more_label).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RamadanDetailPage.class.getName(), next.getComponent().getClassName());
        RamadanDetailPage page = Robolectric.buildActivity(RamadanDetailPage.class, next).setup().get();
        ListView list = page.findViewById(R.id.level_one_fragment_ramadan_listView);
        // Only the first day of the left column is compared, using RamadanDetailPageTest's shared
        // assertion and day list.
        RamadanDetailPageTest.assertDay(list.getAdapter().getView(0, null, list), "left",
                RamadanDetailPageTest.ramadan(activity, lat, lng).get(0));
    }
}
