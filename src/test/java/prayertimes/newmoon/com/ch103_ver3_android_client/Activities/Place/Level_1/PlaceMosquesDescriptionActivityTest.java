/*
 * Tests PlaceMosquesDescriptionActivity, which open() builds from an intent carrying a fixed
 * mosque with a chosen description. The tests check how the title, address and description labels
 * are filled, including the placeholder shown for the dash description. They also check that the
 * map label starts MosqueMapActivity with the same name, address and coordinates when a network is
 * present, and that it only shows a toast when none is.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/** A mosque's detail page and the map that its "show on map" label opens. */
@RunWith(RobolectricTestRunner.class)
public class PlaceMosquesDescriptionActivityTest {

    /**
     * Only the description varies between calls; the name, address and coordinates are fixed, so
     * later assertions can compare against them.
     */
    private PlaceMosquesDescriptionActivity open(String description) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceMosquesDescriptionActivity.class)
                .putExtra("name", "小皮院清真寺").putExtra("address", "西安市莲湖区小皮院")
                .putExtra("description", description).putExtra("latitude", 34.2620).putExtra("longitude", 108.9412);
        return Robolectric.buildActivity(PlaceMosquesDescriptionActivity.class, intent).setup().get();
    }

    private String text(PlaceMosquesDescriptionActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMosqueAndAPlaceholderWhenItHasNoDescription() {
        PlaceMosquesDescriptionActivity a = open("寺内有碑刻。");
        assertEquals("小皮院清真寺", text(a, R.id.place_mosques_description_activity_title_label));
        assertEquals("西安市莲湖区小皮院", text(a, R.id.place_mosques_description_activity_mosqueAddress_label));
        // The label holds the description with one leading space added.
        assertEquals(" 寺内有碑刻。", text(a, R.id.place_mosques_description_activity_label));

        // A description of only a dash is treated as missing: the label shows placeholder text,
        // compared after trim, in the gray colour resource.
        a = open("——");
        TextView label = a.findViewById(R.id.place_mosques_description_activity_label);
        assertEquals("暂无数据", label.getText().toString().trim());
        assertEquals(a.getResources().getColor(R.color.gray), label.getCurrentTextColor());
    }

    @Test
    public void theMapLabelOpensTheMosqueOnTheMap() {
        PlaceMosquesDescriptionActivity a = open("——");
        a.findViewById(R.id.place_mosques_description_activity_map_label).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MosqueMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("小皮院清真寺", next.getStringExtra("name"));
        assertEquals("西安市莲湖区小皮院", next.getStringExtra("address"));
        // The coordinates reach MosqueMapActivity unchanged and are compared with a 1e-9
        // tolerance.
        assertEquals(34.2620, next.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(108.9412, next.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void withoutANetworkTheMapStaysClosed() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here on no active network is reported, so the click below sees none.
        shadowOf(cm).setActiveNetworkInfo(null);
        PlaceMosquesDescriptionActivity a = open("——");
        a.findViewById(R.id.place_mosques_description_activity_map_label).performClick();

        // Nothing is started, and the toast is the only result of the click.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
    }
}
