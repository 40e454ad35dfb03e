/*
 * Drives page and chapter recitation through the app's screens under Robolectric and checks that
 * the singleton TMAudioPlayer ends up playing the verse file that was fetched. Before each test,
 * setup maps every file descriptor to one data source with a 3000 ms duration, clears the player's
 * queue and puts in a fresh MediaPlayer built under the Player shadow. Each test clicks through
 * the UI, and waitFor then pumps the main looper until playback starts or time runs out, so the
 * assertions see the state after background work. Whether StandIn is started or stopped decides
 * whether a file can be fetched.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_1;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import prayertimes.newmoon.com.ch103_ver3_android_client.Drawer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2.QuranAudioPlayByChapterAcitvity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMAudioPlayer;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import server.StandIn;

/** Page and chapter recitation: the page zip comes from the audio server (stand-in), is unzipped and played. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecitationTest.Player.class)
public class RecitationTest {

    /** Robolectric's MediaPlayer has no playback parameters (native); the speed call needs some. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        /**
         * Returns a new default object on each call, so nothing set on one result is seen by the
         * next call.
         */
        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return new PlaybackParams();
        }
    }

    /** The app's player is a singleton: it gets a MediaPlayer made under this test's shadow. */
    public static void newPlayer() {
        // Must run while the Player shadow is active, so inside a test or @Before. The private
        // field is overwritten by reflection so the singleton does not reuse a MediaPlayer left by
        // an earlier test.
        ReflectionHelpers.setField(TMAudioPlayer.getInstance(), "player", new MediaPlayer());
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private File reciterFolder;

    @Before
    public void audio() {
        // Every file descriptor, whatever its offset, resolves to the same "recitation" source, so
        // any mp3 the player opens matches the metadata registered next.
        DataSource.setFileDescriptorTransform((fd, offset) -> "recitation");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recitation"), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The provider answers for any data source with a 3000 ms duration and a preparation delay
        // of 0.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Clears state left in the singleton by earlier tests, so the audioFilePaths checks only
        // see this test's queue.
        TMAudioPlayer.getInstance().clearAll();
        newPlayer();
        // The folder name pads the selected reciter number to three digits, e.g. reciter 3 gives
        // "reciter_003"; the assertions look for verse files in it.
        reciterFolder = new File(UserConfigurations.SectionAudioFolder(app), String.format("reciter_%03d", UserSettings.getSelectedBookReciter(app)));
    }

    /**
     * Polls up to 120 times, each time sleeping 25 ms of real time for background threads and then
     * advancing the paused main looper by 25 ms, so about 3 s at most. On timeout it returns
     * silently and leaves the failure to the caller's assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
    }

    private static boolean playing() {
        // Counts as playing only when the shadow of the singleton's current MediaPlayer is in
        // STARTED; prepared or paused states give false.
        MediaPlayer mp = ReflectionHelpers.getField(TMAudioPlayer.getInstance(), "player");
        return ((ShadowMediaPlayer) org.robolectric.shadow.api.Shadow.extract(mp)).getState() == ShadowMediaPlayer.State.STARTED;
    }

    private BookFragment playPage() throws InterruptedException {
        // Opens page 1 of the "quran" drawer section. The play button and then the section play
        // button start the download-then-play path.
        BookFragment f = (BookFragment) Drawer.page(1, "quran");
        f.getView().findViewById(R.id.book_play_button).performClick();
        f.getView().findViewById(R.id.book_play_section).performClick();
        waitFor(RecitationTest::playing);
        return f;
    }

    @Test
    public void aPagesZipIsFetchedUnzippedAndPlayed() throws Exception {
        StandIn.ensureRunning();
        playPage();
        assertTrue(playing());
        // The queued path is the reciter folder plus "001007.mp3", which shows the file was
        // unzipped into that folder under that name.
        assertTrue(TMAudioPlayer.getInstance().audioFilePaths.contains(new File(reciterFolder, "001007.mp3").getPath()));
    }

    @Test
    public void audioServerDownFetchesAndPlaysNothing() throws Exception {
        StandIn.stop();
        playPage();
        // With StandIn stopped, nothing lands on disk, and waitFor inside playPage runs its full
        // budget before these checks.
        assertFalse(new File(reciterFolder, "001007.mp3").exists());
        assertFalse(playing());
    }

    @Test
    public void aChaptersPagesAreFetchedThenItPlays() throws Exception {
        StandIn.ensureRunning();
        QuranAudioPlayByChapterAcitvity a = Robolectric.buildActivity(QuranAudioPlayByChapterAcitvity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // getView with a null convertView builds a new row view for position 0. Each step below
        // builds the row again to read its current state.
        list.getAdapter().getView(0, null, list).findViewById(R.id.audio_download).performClick();
        // Waits for both the file on disk and the row's can-play control, because the play click
        // is only meaningful once the row has switched.
        waitFor(() -> new File(reciterFolder, "001007.mp3").isFile() && list.getAdapter().getView(0, null, list).findViewById(R.id.audio_can_play).isShown());
        list.getAdapter().getView(0, null, list).findViewById(R.id.audio_can_play).performClick();
        waitFor(RecitationTest::playing);
        assertTrue(playing());
        assertTrue(TMAudioPlayer.getInstance().audioFilePaths.contains(new File(reciterFolder, "001007.mp3").getPath()));
    }
}
