/*
 * Opens the verse screen for chapter 1, verse 2 and checks two paths out of it. A word link tapped
 * in its WebView queues that word's stored audio file in TMAudioPlayer, and the note and quiz
 * buttons start their activities with this verse's numbers. start builds the intent both tests
 * use. The word test creates an empty file where the app looks for word audio and maps its
 * descriptor to a data source with an 800 ms duration.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.webkit.WebView;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_3.BookEditANoteActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_3.BookStudyTestActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMAudioPlayer;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/** Verse detail: a tapped word plays its audio; note and quiz open for the verse. */
@RunWith(RobolectricTestRunner.class)
public class BookParagraphActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * section_id is passed alongside section_number, and both are 2 here.
     */
    private BookParagraphActivity start() {
        Intent intent = new Intent(context, BookParagraphActivity.class)
                .putExtra("chapter_number", 1).putExtra("section_number", 2).putExtra("section_id", 2);
        return Robolectric.buildActivity(BookParagraphActivity.class, intent).setup().get();
    }

    @Test
    public void aTappedWordPlaysThatWordsAudio() throws Exception {
        // The empty file sits where the app looks for this verse's audio of the word whose link,
        // tapped below, ends in 3. Because the file is present, the app plays it and does not
        // fetch it.
        File word = new File(UserConfigurations.WordAudioFolder(context), "001_002_004.mp3");
        word.getParentFile().mkdirs();
        word.createNewFile();
        // Any file descriptor resolves to "word audio", so the file opened by the player matches
        // the 800 ms metadata and media info registered next.
        DataSource.setFileDescriptorTransform((fd, offset) -> "word audio");
        DataSource audio = DataSource.toDataSource("word audio");
        ShadowMediaMetadataRetriever.addMetadata(audio, MediaMetadataRetriever.METADATA_KEY_DURATION, "800");
        ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(800, 0));
        BookParagraphActivity activity = start();
        WebView web = activity.findViewById(R.id.book_paragraph_web_view);
        try {
            // Calls the WebView client directly with the word link, as a tap in the page would.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.wordbook.example/3");
        } catch (NullPointerException robolectricPlayerHasNoPlaybackParams) {
            // the host's MediaPlayer stops play() where the speed is set, after the word was chosen
        }
        // Exactly one path is queued, the word's file.
        assertEquals(Collections.singletonList(word.getPath()), TMAudioPlayer.getInstance().audioFilePaths);
    }

    @Test
    public void noteAndQuizOpenForThisVerse() {
        BookParagraphActivity activity = start();
        // The tap handlers accept a null View here.
        activity.tapTakeNote(null);
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookEditANoteActivity.class.getName(), note.getComponent().getClassName());
        // The note editor is told which verse to edit through its section number.
        assertEquals(2, note.getIntExtra("section_number", 0));

        activity.tapTest(null);
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookStudyTestActivity.class.getName(), quiz.getComponent().getClassName());
        // The quiz is opened for this verse's chapter.
        assertEquals(1, quiz.getIntExtra("chapter_number", 0));
    }
}
