/*
 * One test for each of four settings screens. The about screen's fourth row shows the contact
 * email string. Contact launches a chooser wrapping a SENDTO mail intent and then finishes. Help
 * dims every page dot except the one for the page shown. Tapping a praise row starts playback and
 * checks the row, and tapping it again stops the same player.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
public class SettingsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutListsFourRowsTheLastWithTheContacts() {
        SettingsAboutActivity a = Robolectric.buildActivity(SettingsAboutActivity.class).setup().get();
        ListView list = a.findViewById(R.id.settings_about_listView);
        assertEquals(4, list.getAdapter().getCount());
        // Row 3 is the last of the four rows; its first label must match the contact email string
        // resource.
        TextView mail = list.getAdapter().getView(3, null, list).findViewById(R.id.settings_view_about_list_item_1_a);
        assertEquals(app.getString(R.string.settings_contact_us_email), mail.getText().toString());
    }

    @Test
    public void contactOpensTheMailChooser() {
        SettingsContactUsActivity a = Robolectric.buildActivity(SettingsContactUsActivity.class).setup().get();
        // The click must start an ACTION_CHOOSER intent whose EXTRA_INTENT holds the actual mail
        // intent, then finish the activity.
        a.findViewById(R.id.settings_contact_us_text_email).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The recipient travels as the mailto data URI, while the copy address is a one-element
        // EXTRA_CC array.
        assertEquals("mailto:feedback@support.example", mail.getDataString());
        assertArrayEquals(new String[]{"inbox@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpMarksTheDotOfThePageShown() {
        SettingsHelpActivity a = Robolectric.buildActivity(SettingsHelpActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.settings_view_help_viewPager);
        assertEquals(8, pager.getAdapter().getCount());
        // Item 3 is the fourth page, so dot img4 must be the black drawable and img1 gray; idling
        // lets the page-change callback update the dots.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView dot4 = a.findViewById(R.id.img4), dot1 = a.findViewById(R.id.img1);
        // Robolectric's shadow records which resource id a drawable came from, which is how the
        // dot colors are told apart.
        assertEquals(R.drawable.settings_help_viewpager_black, shadowOf(dot4.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.settings_help_viewpager_gray, shadowOf(dot1.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void praiseRowPlaysTheFormulaAndStopsIt() throws Exception {
        // Maps any file-descriptor source to "audio" and gives it a 3000 ms duration so the shadow
        // player can prepare and start the praise sound.
        DataSource.setFileDescriptorTransform((fd, offset) -> "audio");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("audio"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        SettingsPrayPraiseActivity a = Robolectric.buildActivity(SettingsPrayPraiseActivity.class).setup().get();
        ListView list = a.findViewById(R.id.settings_pray_praise_listView);
        // getChildAt(0) works because setup laid out the list; the first row both starts the sound
        // and checks its box.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Field f = SettingsPrayPraiseActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        // The player is read once, so the stop check applies to the same instance the first tap
        // started.
        MediaPlayer player = (MediaPlayer) f.get(a);
        assertTrue(player.isPlaying());
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.settings_pray_praise_listViewItem_checkBox)).isChecked());
        // Tapping the playing row again stops it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(player.isPlaying());
    }
}
