/*
 * Tests MosqueSearchActivity through search(), which opens a fresh activity, types a key, clicks
 * the search button and drains the main looper. The tests then read the resulting ListView
 * adapter, the latest toast or the next started intent. The expected counts, names and coordinates
 * come from the data the activity searches. Row distances are measured from the location saved in
 * UserSettings, so that location has to be saved before search() is called.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.LatLngDistanceUtil;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/** Searching Mosques.db by name, the hit list with distances, and opening a hit's detail page. */
@RunWith(RobolectricTestRunner.class)
public class MosqueSearchActivityTest {

    /**
     * Each call builds a new activity, so searches in one test start from an empty list and carry
     * no earlier adapter.
     */
    private MosqueSearchActivity search(String key) {
        MosqueSearchActivity a = Robolectric.setupActivity(MosqueSearchActivity.class);
        ((TextView) a.findViewById(R.id.mosque_search_activity_editText)).setText(key);
        a.findViewById(R.id.mosque_search_activity_container_search_ib).performClick();
        // Runs the work posted by the click, so the list or toast is in place when the activity is
        // returned.
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void hitsAreListedNumberedWithTheirDistanceFromTheSavedLocation() {
        // This saved point is the reference for every row's distance; altitude 0 does not enter
        // the distance.
        UserSettings.saveCurrentLocation(RuntimeEnvironment.getApplication(), 34.2232, 108.95, 0);
        MosqueSearchActivity a = search("清真大寺");
        ListView list = a.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // Eight rows match this key in the searched data.
        assertEquals(8, adapter.getCount());

        // A null convertView makes the adapter inflate a fresh row; position 1 is the second hit.
        View row = adapter.getView(1, null, list);
        // The row number is 1-based, so position 1 is labelled 2.
        assertEquals("2", ((TextView) row.findViewById(R.id.tv)).getText().toString());
        assertEquals("化觉巷清真大寺", ((TextView) row.findViewById(R.id.mosque_adapter_item_name_label)).getText().toString());
        // The expected text is the raw metres from LatLngDistanceUtil divided by 1000 and joined
        // with km without rounding, so the row must show the unrounded double. The range check
        // below confirms that the value is about 4.5 km and not metres.
        double km = LatLngDistanceUtil.getDistance(34.2232, 108.95, 34.2632, 108.9420) / 1000;
        assertEquals(km + "km", ((TextView) row.findViewById(R.id.mosque_adapter_item_distance_label)).getText().toString());
        assertTrue(km > 4 && km < 5);
    }

    @Test
    public void anEmptySearchAndASearchWithoutHitsSaySo() {
        // An empty key shows input_content_null_tip and leaves the list without an adapter; a key
        // with no hits shows no_search_result, again with no adapter.
        MosqueSearchActivity a = search("");
        assertEquals(a.getString(R.string.input_content_null_tip), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) a.findViewById(R.id.listView)).getAdapter());

        a = search("麦加");
        assertEquals(a.getString(R.string.no_search_result), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) a.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void aTappedHitOpensItsDetailPageAndClosesTheSearch() {
        MosqueSearchActivity a = search("牛街");
        ListView list = a.findViewById(R.id.listView);
        // Position 0 and id 0 select the first hit.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlaceMosquesDescriptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("牛街礼拜寺", next.getStringExtra("name"));
        assertEquals("北京市西城区牛街18号", next.getStringExtra("address"));
        assertEquals(39.8845, next.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(116.3636, next.getDoubleExtra("longitude", 0), 1e-9);
        assertTrue(next.getStringExtra("description").startsWith("北京规模最大"));
        // The search activity finishes itself after starting the detail page.
        assertTrue(a.isFinishing());
    }
}
