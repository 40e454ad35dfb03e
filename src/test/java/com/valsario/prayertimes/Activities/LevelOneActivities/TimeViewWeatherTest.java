/*
 * Runs the time screen with the network provider on, feeds it one location fix and waits for the
 * temperature label to change. One test expects the forecast text with the server up; the other
 * stops the server and expects the label unchanged.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.valsario.prayertimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/** The time screen (the app trusts its servers through MyApp): a fix gives the city (geocoder), the city its forecast (weather service), both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TimeViewWeatherTest {

    /**
     * Holds the label text before the fix; the helper sets it so the server-down test can compare
     * against it.
     */
    private String before;

    /**
     * Polls up to 120 times, 25 ms apart, about 3 s, idling the main looper each round. If nothing
     * changes it waits the whole time and returns the old text.
     */
    private String temperatureAfterFix() throws InterruptedException {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is turned on before the activity is built, so the activity finds it on at
        // setup.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TimeViewActivity a = Robolectric.buildActivity(TimeViewActivity.class).setup().get();
        TextView temperature = a.findViewById(R.id.time_view_temperature);
        before = temperature.getText().toString();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(36.07);
        fix.setLongitude(103.82);
        shadowOf(lm).simulateLocation(fix);
        for (int i = 0; i < 120 && temperature.getText().toString().equals(before); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return temperature.getText().toString();
    }

    @Test
    public void theForecastOfTheFixesCityIsShown() throws Exception {
        StandIn.ensureRunning();
        assertEquals("-6 ~ 6°", temperatureAfterFix());
    }

    @Test
    public void weatherServerDownLeavesTheTemperatureAsItWas() throws Exception {
        StandIn.stop();
        String shown = temperatureAfterFix();
        assertEquals(before, shown);
    }
}
