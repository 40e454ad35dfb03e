/*
 * Robolectric tests for the screen that shifts each prayer's time and switches its alarm. The
 * first test saves a location, works out asr for it with PrayTime and checks the row's label. It
 * then drives the hour and minute wheels and reads UserSettings to confirm that the picked time
 * became that prayer's offset in seconds, that the label followed, that the picker closed and that
 * the activity set RESULT_OK. The second test turns one bell off, stores an isha offset, and
 * checks that confirming the reset dialog restores both.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.HashMap;

import prayertimes.newmoon.com.ch103_ver3_android_client.App.MyApp;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateComponents;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdjustPrayerTimeActivityTest {

    /**
     * Finds a row by an id name built at run time, prayer_times_adjust_times_item_ plus the prayer
     * key, so the key must match an id in the layout.
     */
    private static View row(Activity a, String prayer) {
        return a.findViewById(a.getResources().getIdentifier("prayer_times_adjust_times_item_" + prayer, "id", a.getPackageName()));
    }

    /**
     * The time label inside that row; the assertions expect it as zero-padded HH:mm.
     */
    private static String timeLabel(Activity a, String prayer) {
        return ((TextView) row(a, prayer).findViewById(R.id.prayer_times_ajust_time_item_alarm_time_label)).getText().toString();
    }

    @Test
    public void pickerTimeBecomesTheOffsetOfThatPrayer() throws Exception {
        // Saved before the activity starts, so the times it works out in setup and the ones worked
        // out below use the same coordinates.
        UserSettings.saveCurrentLocation(MyApp.app, 34.3416, 108.9398, 0);
        AdjustPrayerTimeActivity activity = Robolectric.setupActivity(AdjustPrayerTimeActivity.class);
        HashMap<String, Double> at = UserSettings.getLatestLocation(activity);
        PrayTime prayTime = new PrayTime();
        // Works out asr as the assertion expects the screen to: today's date, the saved latitude
        // and longitude, the base time zone, and the 2 and 0 arguments passed as given.
        Date asr = prayTime.getPrayerTimes(new Date(), at.get("latitude"), at.get("longitude"), 0, prayTime.getBaseTimeZone(), 2, 0).get("asr");
        DateComponents dc = DateHelper.getDateComponents(asr, false);
        assertEquals(String.format("%02d:%02d", dc.hour, dc.minute), timeLabel(activity, "asr"));

        // Tapping the asr row opens the picker; idling the main looper runs whatever the tap
        // posted before visibility is checked.
        row(activity, "asr").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prayer_times_adjust_times_picker_outer_container).getVisibility());
        // While the picker is open the rows are expected to be hidden, with fajr checked as a
        // sample.
        assertEquals(View.GONE, row(activity, "fajr").getVisibility());
        WheelPicker hours = (WheelPicker) activity.findViewById(R.id.prayer_times_adjust_times_picker_hour);
        WheelPicker minutes = (WheelPicker) activity.findViewById(R.id.prayer_times_adjust_times_picker_minute);
        // Both wheels must start on the current time, item position equal to the hour and minute
        // values, so item 0 is expected to be hour 0 and minute 0.
        assertEquals(dc.hour, hours.getCurrentItemPosition());
        assertEquals(dc.minute, minutes.getCurrentItemPosition());

        // Keeps the change inside the same hour: at minute 42 the step is +10 and the wheel goes
        // to 52, at minute 55 it is -10 and goes to 45, so the hour never carries.
        int step = dc.minute < 50 ? 10 : -10;
        minutes.setSelectedItemPosition(dc.minute + step);
        // Calls the OK handler directly with a null view.
        activity.tapOKPicker(null);
        ShadowLooper.idleMainLooper();

        long delta = UserSettings.getPrayTimeAdjustSecondDelta(activity).getLong("asr");
        // A step of +10 minutes should store 600 seconds; the 60-second tolerance lets the stored
        // delta differ from the whole-minute step by up to a minute.
        assertEquals(step * 60, delta, 60);
        assertEquals(String.format("%02d:%02d", dc.hour, dc.minute + step), timeLabel(activity, "asr"));
        assertEquals(View.VISIBLE, row(activity, "fajr").getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.prayer_times_adjust_times_picker_outer_container).getVisibility());
        // Saving is expected to set RESULT_OK on the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void bellSwitchesThePrayerAlarmAndResetRestoresDefaults() throws Exception {
        AdjustPrayerTimeActivity activity = Robolectric.setupActivity(AdjustPrayerTimeActivity.class);
        View bell = row(activity, "dhuhr").findViewById(R.id.prayer_times_ajust_time_item_alarm_button);
        // Tapping dhuhr's bell turns off only that prayer's alarm; fajr staying on shows that the
        // other prayers are not touched.
        bell.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserSettings.getPrayTimeAlarmActivation(activity).getBoolean("dhuhr"));
        assertTrue(UserSettings.getPrayTimeAlarmActivation(activity).getBoolean("fajr"));
        // A 300-second isha offset gives the reset a nonzero value to clear.
        UserSettings.savePrayTimeAdjustSecondDelta(activity, new JSONObject("{\"isha\":300}"));

        // Reset goes through a confirmation dialog, and only its positive button is expected to
        // restore the defaults, so settings are read after the click and a looper idle.
        activity.tapResetOffsets(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(UserSettings.getPrayTimeAlarmActivation(activity).getBoolean("dhuhr"));
        assertEquals(0, UserSettings.getPrayTimeAdjustSecondDelta(activity).getInt("isha"));
        // A zero offset is shown as ±0, which checks that the rows are redrawn as well as the
        // stored values changed.
        assertEquals("±0", ((TextView) row(activity, "isha").findViewById(R.id.prayer_times_ajust_time_item_offset_minutes_label)).getText().toString());
    }
}
