/*
 * Follows one alarm-sound choice from end to end. Tapping the fifth row of
 * SettingsPrayerAlarmActivity yields an intent with prayer_index 4, and that same intent opens
 * SettingsAlarmSoundActivity titled with the sunset prayer. Tapping a sound row previews it
 * through the activity's private MediaPlayer and checks that row. Only the back arrow saves the
 * choice and starts AlarmIntentService.
 */
package com.valsario.prayertimes.Activities.LevelThreeActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelTwoActivities.SettingsPrayerAlarmActivity;
import com.valsario.prayertimes.Modules.AlarmIntentService;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsAlarmSoundActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSoundChosenForSunsetIsPreviewedAndSavedByTheArrow() throws Exception {
        SettingsPrayerAlarmActivity prayers = Robolectric.buildActivity(SettingsPrayerAlarmActivity.class).setup().get();
        ListView names = prayers.findViewById(R.id.settings_prayer_alarm_name_list);
        // The clicked view is a freshly inflated row, while the position and id are both 4; the
        // started intent is then reused unchanged to open the sound screen.
        names.performItemClick(names.getAdapter().getView(4, null, names), 4, 4);
        Intent intent = shadowOf(prayers).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("prayer_index", -1));

        // ShadowMediaPlayer can only prepare a data source that has registered media info, so the
        // resource URI of alarm_sound_7 is given a 1000 ms duration before the sound screen
        // exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(
                "android.resource://" + app.getPackageName() + "/" + R.raw.alarm_sound_7)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        SettingsAlarmSoundActivity a = Robolectric.buildActivity(SettingsAlarmSoundActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.sunset), ((TextView) a.findViewById(R.id.settings_alarm_sound_title_label)).getText().toString());
        ListView sounds = a.findViewById(R.id.settings_alarm_list);
        assertEquals(6, sounds.getAdapter().getCount());

        // getChildAt works here because setup has laid the list out; row 2 is the one whose saved
        // value is 7 below.
        sounds.performItemClick(sounds.getChildAt(2), 2, 2);
        // The player has no accessor, so reflection reads the private "player" field to check that
        // the preview started.
        Field f = SettingsAlarmSoundActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        assertTrue(((MediaPlayer) f.get(a)).isPlaying());
        assertTrue(((CheckBox) sounds.getAdapter().getView(2, null, sounds).findViewById(R.id.settings_view_juristic_cell_checkbox)).isChecked());

        // Nothing is saved by the row tap alone; the back arrow writes the choice and restarts the
        // alarm service.
        a.findViewById(R.id.settings_alarm_sound_back_arrow_image_view).performClick();
        // The selected sounds are a JSON object keyed by prayer name, so sunset's entry becomes 7.
        assertEquals(7, UserSettingsManager.getSelectedAlarmSound(app).getInt("sunset"));
        assertEquals(AlarmIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
