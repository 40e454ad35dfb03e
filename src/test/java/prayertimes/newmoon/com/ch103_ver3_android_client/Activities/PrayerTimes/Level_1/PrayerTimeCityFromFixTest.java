/*
 * Checks that a network fix on the prayer-time page replaces the stored city name with the one
 * resolved for the fix's coordinates. cityAfterFix seeds a city, enables location, opens the page
 * through Drawer.page, simulates a fix, and then polls the city label while idling the main
 * looper, because the name arrives asynchronously. The two tests differ only in whether StandIn is
 * running before the fix, which decides whether the label changes.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prayertimes.newmoon.com.ch103_ver3_android_client.App.MyApp;
import prayertimes.newmoon.com.ch103_ver3_android_client.Drawer;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import server.StandIn;

/**
 * A location fix on the prayer-time page, opened through the launcher's drawer: LocationHelper asks
 * the geocoder (stand-in) for the city.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeCityFromFixTest {

    private String cityAfterFix() throws InterruptedException {
        // The seeded name is what the label shows until a lookup replaces it, and it is also the
        // poll's stop condition.
        UserSettings.saveLatestCityName(MyApp.app, "西安");
        LocationManager lm = (LocationManager) MyApp.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity a = Drawer.page(0, "prayer_time").getActivity();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(36.07);
        fix.setLongitude(103.82);
        shadowOf(lm).simulateLocation(fix);
        TextView city = a.findViewById(R.id.prayer_times_city_name_label);
        // Polls at most 80 times with 25 ms sleeps (about 2 seconds) and stops as soon as the
        // label differs from the seeded name; each pass idles the main looper so the posted result
        // can reach the label.
        for (int i = 0; i < 80 && city.getText().toString().equals("西安"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The fix's latitude is saved whether or not a city name was resolved.
        assertEquals(36.07, UserSettings.getLatestLocation(a).get("latitude"), 1e-9);
        return city.getText().toString();
    }

    @Test
    public void theNearestCityOfTheFixIsShown() throws Exception {
        StandIn.ensureRunning();
        assertEquals("Lanzhou", cityAfterFix());
        // A successful lookup also stores the country code.
        assertEquals("CN", UserSettings.getLatestCountryCode(MyApp.app));
    }

    @Test
    public void geocoderDownKeepsTheStoredCity() throws Exception {
        StandIn.stop();
        // With StandIn stopped, the 2-second poll runs out and the seeded name stays.
        assertEquals("西安", cityAfterFix());
    }
}
