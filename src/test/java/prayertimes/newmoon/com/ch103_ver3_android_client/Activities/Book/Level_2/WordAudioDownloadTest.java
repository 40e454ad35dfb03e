/*
 * Checks the fetch path for word audio. With StandIn running and no stored file, tapping a word
 * link on the verse screen for chapter 1, verse 2 downloads the word's mp3 and then queues it in
 * TMAudioPlayer. It uses RecitationTest's Player shadow and newPlayer so that the speed setting in
 * play() finds playback parameters, and no exception is caught around the tap.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_1.RecitationTest;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMAudioPlayer;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import server.StandIn;

/** A tapped word whose audio is not stored yet is fetched from the audio server (stand-in), then played. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecitationTest.Player.class)
public class WordAudioDownloadTest {

    @Test
    public void aWordsAudioIsFetchedThenPlayed() throws Exception {
        StandIn.ensureRunning();
        // Runs under this class's Player shadow, so the MediaPlayer handed to the singleton
        // answers getPlaybackParams.
        RecitationTest.newPlayer();
        Context context = RuntimeEnvironment.getApplication();
        // Every descriptor maps to "word audio", given an 800 ms duration here.
        DataSource.setFileDescriptorTransform((fd, offset) -> "word audio");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("word audio"), MediaMetadataRetriever.METADATA_KEY_DURATION, "800");
        // The provider answers for any data source, unlike addMediaInfo, which covers one source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(800, 0));
        Intent intent = new Intent(context, BookParagraphActivity.class)
                .putExtra("chapter_number", 1).putExtra("section_number", 2).putExtra("section_id", 2);
        BookParagraphActivity activity = Robolectric.buildActivity(BookParagraphActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.book_paragraph_web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.wordbook.example/3");
        File word = new File(UserConfigurations.WordAudioFolder(context), "001_002_004.mp3");
        // Uses the same budget as RecitationTest.waitFor, about 3 s, and treats a null queue as
        // not yet played.
        for (int i = 0; i < 120 && (TMAudioPlayer.getInstance().audioFilePaths == null || !TMAudioPlayer.getInstance().audioFilePaths.contains(word.getPath())); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // A non-zero length shows that bytes arrived from the server, unlike the empty file
        // BookParagraphActivityTest creates.
        assertTrue(word.length() > 0);
        assertEquals(Collections.singletonList(word.getPath()), TMAudioPlayer.getInstance().audioFilePaths);
    }
}
