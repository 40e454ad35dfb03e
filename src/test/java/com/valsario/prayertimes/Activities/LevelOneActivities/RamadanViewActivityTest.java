/*
 * Saves Beijing as the city, waits for the Ramadan screen's 15 rows and its address header, then
 * opens the city picker for a result. It taps the picker's row 1 and hands the result back by
 * hand. The header must then switch to the picked city and the rows must be filled again. Both
 * screens fill after the main thread returns, so each check polls through waitFor.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelThreeActivities.RamadanCityActivity;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.StandIn;

/** The Ramadan timetable of the stored city, and another city picked from the server's list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RamadanViewActivityTest {

    @Test
    public void showsThe30DaysOfTheCityThenOfThePickedOne() throws Exception {
        // StandIn.ensureRunning runs before any screen is built, since both screens fill from the
        // server's replies.
        StandIn.ensureRunning();
        UserSettingsManager.saveLatestCityName(RuntimeEnvironment.getApplication(), "北京");
        RamadanViewActivity a = Robolectric.buildActivity(RamadanViewActivity.class).setup().get();
        LinearLayout rows = a.findViewById(R.id.ramadan_view_activity_content_linear_layout);
        waitFor(() -> rows.getChildCount() == 15);
        String address = ((TextView) a.findViewById(R.id.ramadan_view_address)).getText().toString();
        // The address is passed as the message, so a failure shows the text that was shown.
        assertTrue(address, address.startsWith("北京") && address.endsWith(a.getString(R.string.ramadan_schedule)));

        a.findViewById(R.id.ramadan_view_search).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        RamadanCityActivity cities = Robolectric.buildActivity(RamadanCityActivity.class, pick.intent).setup().get();
        ListView list = cities.findViewById(R.id.ramadan_city_listView);
        waitFor(() -> list.getAdapter().getCount() > 1);
        String city = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.ramadan_city_activity_item_cityName)).getText().toString();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(cities.isFinishing());

        // Clearing the rows means the wait below can pass only on rows filled for the picked city.
        rows.removeAllViews();
        // Results are not routed between activities here, so the picker's code and intent go to
        // the first screen together with the original request intent.
        shadowOf(a).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals(city + "-" + a.getString(R.string.ramadan_schedule), ((TextView) a.findViewById(R.id.ramadan_view_address)).getText().toString());
        waitFor(() -> rows.getChildCount() == 15);
    }

    /**
     * Polls up to 200 times, 25 ms apart, about 5 s in all, and idles the main looper each round
     * so posted callbacks run. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
