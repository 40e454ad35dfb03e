/*
 * Robolectric tests of DirectionViewActivity. Two tests save a last location, build the activity,
 * feed a GPS fix through the shadow LocationManager and drain the main looper so the fix reaches
 * the screen. They read the coordinates back from the drawable resource each digit ImageView was
 * created from. The third test checks that the location and sensor listeners registered during
 * setup are all removed by pause, stop and destroy.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

/** The Qibla screen shows the fix it gets as latitude and longitude digits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DirectionViewActivityTest {

    @Test
    public void showsTheFixAsDegreeAndMinuteDigits() {
        // The saved location differs from the fix (39.9 against 39.75), so the digits show that
        // the fix, not the saved value, reached the screen.
        UserSettingsManager.saveLatestLocation(RuntimeEnvironment.getApplication(), 39.9, 116.4, 50);
        DirectionViewActivity a = Robolectric.buildActivity(DirectionViewActivity.class).setup().get();
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.75);
        l.setLongitude(116.25);
        l.setTime(System.currentTimeMillis());
        // The provider is enabled before the fix is simulated.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();

        // 39.75° is 39°45', 116.25° is 116°15'
        int[] lat = {R.id.direction_view_lat_number2, R.id.direction_view_lat_number3, R.id.direction_view_lat_number4, R.id.direction_view_lat_number5};
        // Longitude uses five digit views for a three-digit degree such as 116, while latitude
        // uses views two to five.
        int[] lon = {R.id.direction_view_lon_number1, R.id.direction_view_lon_number2, R.id.direction_view_lon_number3, R.id.direction_view_lon_number4, R.id.direction_view_lon_number5};
        // Latitude views two to five together read 39 degrees and 45 minutes.
        assertEquals("3945", digits(a, lat));
        assertEquals("11615", digits(a, lon));
    }

    @Test
    public void aFixJustSouthOfTheEquatorShowsTheMinusSign() {
        // Here the saved location matches the fix, so only the sign and the digits are under test.
        UserSettingsManager.saveLatestLocation(RuntimeEnvironment.getApplication(), -0.22, -78.51, 2850);
        DirectionViewActivity a = Robolectric.buildActivity(DirectionViewActivity.class).setup().get();
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // Quito, 0°13' south
        l.setLatitude(-0.22);
        l.setLongitude(-78.51);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, a.findViewById(R.id.direction_view_green_minus).getVisibility());
        // 0.22 degrees times 60 is 13.2, so this reads 0 degrees and 13 minutes. With a zero
        // degree part the south sign can only come from the separate minus view checked above.
        assertEquals("013", digits(a, new int[]{R.id.direction_view_lat_number3, R.id.direction_view_lat_number4, R.id.direction_view_lat_number5}));
    }

    @Test
    public void closingTheScreenStopsLocationAndCompass() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The compass needs these two sensors to exist before the activity is built; otherwise it
        // would register no sensor listener.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<DirectionViewActivity> screen = Robolectric.buildActivity(DirectionViewActivity.class).setup();
        LocationManager lm = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
        SensorManager compass = (SensorManager) screen.get().getSystemService(Context.SENSOR_SERVICE);
        // These preconditions show that listeners existed, so the empty lists after destroy prove
        // they were removed.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertFalse(shadowOf(compass).getListeners().isEmpty());

        // Drives the activity through its shutdown callbacks in order.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(compass).getListeners().isEmpty());
    }

    /**
     * Rebuilds a digit string from the ImageViews' drawables: each resource entry name with
     * "direction_" removed is appended, so a drawable named direction_3 adds "3".
     */
    private static String digits(DirectionViewActivity a, int[] ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
            sb.append(a.getResources().getResourceEntryName(res).replace("direction_", ""));
        }
        return sb.toString();
    }
}
