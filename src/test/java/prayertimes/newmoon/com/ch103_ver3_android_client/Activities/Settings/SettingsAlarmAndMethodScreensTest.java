/*
 * Robolectric tests for the method-choice, alarm-prayer and alarm-sound settings screens. Each
 * test drives a list by row position with tap, leaves through back, then reads UserSettings. Where
 * the screen is expected to reschedule alarms, the test checks that the next service started was
 * AlarmIntentService. A MediaPlayer info provider installed before each test records the source of
 * each previewed sound in played, so the sound test can count previews.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2.SettingsAlarmPrayerListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2.SettingsAlgorithmListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_3.SettingsAlarmSoundListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.AlarmIntentService;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/**
 * The settings screens that start AlarmIntentService. They build together with it (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAlarmAndMethodScreensTest {
    /**
     * Filled by the provider below; JUnit makes a new instance for each test, so it starts empty.
     */
    private final List<String> played = new ArrayList<>();

    @Before
    public void sounds() {
        // Robolectric decodes no audio: each sound opened for preview is noted and lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(String.valueOf(source));
            // Gives each source a 1000 ms duration and no preparation delay, so the shadow player
            // can prepare it.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /**
     * Clicks a row by adapter position, then runs what the click posted to the main looper, so
     * saved state is read after the handlers finish.
     */
    private static void tap(ListView list, int row) {
        shadowOf(list).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertAlarmsRescheduled() {
        // Takes only the next started service, so each expected start needs its own call.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmIntentService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void chosenMethodsAreSavedOnLeavingAndTheAlarmsRescheduled() {
        SettingsAlgorithmListActivity a = Robolectric.buildActivity(SettingsAlgorithmListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.settings_prayer_algorithm_list_view);
        tap(list, 5);   // Makkah
        tap(list, 10);  // Hanafi
        tap(list, 8);   // a title row changes nothing
        // Leaving through back is expected to save the choices and to start the rescheduling.
        a.onBackPressed();
        // Saved values are not row positions: row 5 saves calculation method 4 and row 10 saves
        // juristic method 1.
        assertEquals(4, UserSettings.getCalculationMethod(a));
        assertEquals(1, UserSettings.getJuristicMethod(a));
        assertAlarmsRescheduled();
    }

    @Test
    public void resetGoesBackToIsnaAndShafii() {
        // Values other than the defaults are stored before the activity starts, so the reset has
        // something to change.
        UserSettings.saveCalculationMethod(RuntimeEnvironment.getApplication(), 6);
        UserSettings.saveJuristicMethod(RuntimeEnvironment.getApplication(), 1);
        SettingsAlgorithmListActivity a = Robolectric.buildActivity(SettingsAlgorithmListActivity.class).setup().get();
        // The reset asks for confirmation; the positive button applies it, and the idle runs its
        // handler.
        a.tapResetMethods(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving through tapBack is expected to save the restored values, calculation method 2
        // and juristic method 0.
        a.tapBack(null);
        assertEquals(2, UserSettings.getCalculationMethod(a));
        assertEquals(0, UserSettings.getJuristicMethod(a));
    }

    @Test
    public void aPrayerOpensItsSoundList() {
        SettingsAlarmPrayerListActivity a = Robolectric.buildActivity(SettingsAlarmPrayerListActivity.class).setup().get();
        // Row 5 is expected to open the sound list for isha, passing the prayer as the prayer_name
        // extra, the same extra the sound screen is started with below.
        tap(a.findViewById(R.id.settings_alarm_prayer_list_list_view), 5);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsAlarmSoundListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("isha", next.getStringExtra("prayer_name"));
    }

    @Test
    public void aChosenSoundIsPreviewedAndSavedForThatPrayer() throws Exception {
        SettingsAlarmSoundListActivity a = Robolectric.buildActivity(SettingsAlarmSoundListActivity.class,
                new Intent().putExtra("prayer_name", "fajr")).setup().get();
        ListView list = a.findViewById(R.id.settings_alarm_sound_list_list_view);
        // A regular prayer offers 10 sounds.
        assertEquals(10, list.getAdapter().getCount());
        tap(list, 3);
        // Tapping row 3 previews that sound once, so played holds one source.
        assertEquals(1, played.size());
        a.onBackPressed();
        // Row 3 is saved as sound 3 for fajr, while isha still reads 5, so the choice touches only
        // its own prayer.
        assertEquals(3, UserSettings.getSelectedAlarmSounds(a).getInt("fajr"));
        assertEquals(5, UserSettings.getSelectedAlarmSounds(a).getInt("isha"));
        assertAlarmsRescheduled();
    }

    @Test
    public void sunriseOffersFiveSoundsMappedFromIndexFive() throws Exception {
        SettingsAlarmSoundListActivity a = Robolectric.buildActivity(SettingsAlarmSoundListActivity.class,
                new Intent().putExtra("prayer_name", "sunrise")).setup().get();
        ListView list = a.findViewById(R.id.settings_alarm_sound_list_list_view);
        // Sunrise offers only 5 rows, and the saved value is the row position plus 5.
        assertEquals(5, list.getAdapter().getCount());
        // the saved default 5 is ticked on the first row
        assertEquals(1f, list.getAdapter().getView(0, null, list)
                .findViewById(R.id.settings_alarm_sound_list_item_check_image_view).getAlpha(), 0f);
        // Row 4 is saved as 4 + 5 = 9; tapBack saves here as onBackPressed does in the other
        // tests.
        tap(list, 4);
        a.tapBack(null);
        assertEquals(9, UserSettings.getSelectedAlarmSounds(a).getInt("sunrise"));
    }
}
