/*
 * Tests PrayerAdjustmentActivity, a menu opened with a PNG screenshot passed as bytes under
 * bitmap_image. Its buttons start AdjustPrayerTimeActivity, start CityListActivity for a result,
 * or start ShareAppActivity and finish. A RESULT_OK from the city list finishes the menu with
 * RESULT_OK. tapClose finishes it with RESULT_OK only after a delay, so the test advances the
 * looper before checking.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_3.AdjustPrayerTimeActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.ShareAppActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.App.MyApp;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrayerAdjustmentActivityTest {

    private static PrayerAdjustmentActivity open() {
        // Builds a small opaque bitmap and encodes it losslessly as PNG, so the intent carries the
        // byte array the activity reads.
        Bitmap shot = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF25AD48);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(MyApp.app, PrayerAdjustmentActivity.class).putExtra("bitmap_image", png.toByteArray());
        return Robolectric.buildActivity(PrayerAdjustmentActivity.class, intent).setup().get();
    }

    @Test
    public void menuLeadsToTheCityListTheAdjustmentsAndSharing() {
        UserSettings.saveLatestCityName(MyApp.app, "西安");
        PrayerAdjustmentActivity menu = open();
        String cityButton = ((Button) menu.findViewById(R.id.prayer_times_blur_menu_select_city_button)).getText().toString();
        // The button text is also the failure message; it must begin with select_a_city and
        // contain the saved city name.
        assertTrue(cityButton, cityButton.startsWith(menu.getString(R.string.select_a_city)) && cityButton.contains("西安"));

        menu.findViewById(R.id.prayer_times_blur_menu_adjust_time_button).performClick();
        assertEquals(AdjustPrayerTimeActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.prayer_times_blur_menu_select_city_button).performClick();
        // The city list, unlike the adjust screen, is started for a result, so it is read with
        // getNextStartedActivityForResult.
        Intent cityList = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(CityListActivity.class.getName(), cityList.getComponent().getClassName());

        // a city chosen there closes the menu with RESULT_OK, so the times are recomputed
        UserSettings.saveLatestCityName(MyApp.app, "兰州");
        // The new city is saved before the result is delivered, as a choice in the list would have
        // done.
        shadowOf(menu).receiveResult(cityList, Activity.RESULT_OK, null);
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());

        PrayerAdjustmentActivity again = open();
        again.findViewById(R.id.prayer_times_blur_menu_share_this_app_button).performClick();
        assertEquals(ShareAppActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Sharing starts ShareAppActivity and finishes the menu as well.
        assertTrue(again.isFinishing());
    }

    @Test
    public void closeFadesOutThenFinishesWithResultOk() {
        PrayerAdjustmentActivity menu = open();
        menu.tapClose(null);
        // Right after tapClose the menu is still open while it fades.
        assertFalse(menu.isFinishing());
        // One second of looper time lets the delayed finish run; the fade has to end within that
        // second.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
    }
}
