/*
 * Robolectric test that opens MosqueMapActivity with a mosque's name, address and coordinates in
 * its intent, then feeds it one GPS fix through the shadow LocationManager and lets the main
 * looper run for 1.5 seconds. It then checks the distance and name labels, the two map markers,
 * the map centre, that the activity's location client is no longer started, and that the fix was
 * written to UserSettings. The fix is simulated only after setup(), so the activity exists when
 * the fix arrives.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/** The mosque on the map, the user's fix beside it, and the distance between them. */
@RunWith(RobolectricTestRunner.class)
public class MosqueMapActivityTest {

    @Test
    public void marksTheMosqueAndTheFixAndShowsTheDistance() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MosqueMapActivity.class).putExtra("name", "化觉巷清真大寺")
                .putExtra("address", "西安市莲湖区化觉巷30号").putExtra("latitude", 34.2632).putExtra("longitude", 108.9420);
        // setup() drives the activity through create, start and resume, and get() returns the
        // instance so its views and its mLocationClient field can be read.
        MosqueMapActivity a = Robolectric.buildActivity(MosqueMapActivity.class, intent).setup().get();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.2232);
        fix.setLongitude(108.95);
        fix.setTime(System.currentTimeMillis());
        // GPS is reported enabled in the shadow manager before the fix is simulated on that
        // provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);

        // Advances the main looper's clock by 1.5 seconds, so that delayed work posted while the
        // fix is handled runs before the assertions.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        TextView distance = a.findViewById(R.id.mosque_description_info_distance_label);
        // The fix is 0.04 degrees of latitude (about 4.45 km) and about 0.008 degrees of longitude
        // (about 0.73 km at this latitude) from the mosque, so sqrt(4.45² + 0.73²) ≈ 4.51 km,
        // which is shown with one decimal as 4.5km.
        assertEquals("4.5km", distance.getText().toString());
        assertEquals("化觉巷清真大寺", ((TextView) a.findViewById(R.id.mosque_description_info_name_label)).getText().toString());

        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        List<LatLng> marks = new ArrayList<>();
        for (Marker m : map.getMarkers()) marks.add(m.getPosition());
        assertTrue(marks.contains(new LatLng(34.2632, 108.9420)));
        assertTrue(marks.contains(new LatLng(34.2232, 108.95)));
        // The map is centred on the user's fix, not on the mosque.
        assertEquals(new LatLng(34.2232, 108.95), map.getCenter());
        assertFalse(a.mLocationClient.isStarted());

        // The fix is also persisted, so later pages that read the latest location see these
        // coordinates.
        HashMap<String, Double> saved = UserSettings.getLatestLocation(app);
        assertEquals(34.2232, saved.get("latitude"), 1e-9);
        assertEquals(108.95, saved.get("longitude"), 1e-9);
    }
}
