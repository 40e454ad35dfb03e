/*
 * Robolectric tests for QuranSectionActivity: chapter text and row layout, chapter changes through
 * the BottomBrowseRelativeLayout listener, and the bookmark, notes, share and play buttons in each
 * row's panel. Notes and audio are fetched from the server that StandIn.ensureRunning provides, on
 * threads other than the main one. The await helper therefore polls while draining the main looper
 * until a started activity or a written file shows up. setUp copies the bundled files and routes
 * every audio source to one registered clip before any activity opens.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelThreeActivities.QuranNotesActivity;
import com.valsario.prayertimes.Activities.ShareActivities.ShareTextImageActivity;
import com.valsario.prayertimes.Display.BottomBrowseRelativeLayout;
import com.valsario.prayertimes.Display.QuranSectionAudioPlayerView;
import com.valsario.prayertimes.Modules.FileCopier;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuranSectionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test so that the notes and audio requests the tests trigger get an
        // answer.
        StandIn.ensureRunning();
        // the launch screen's copy of the bundled index, its version and the notes md5 list
        FileCopier.copyFiles(app);
        // every audio file is a 3-second clip to the shadow media classes
        DataSource.setFileDescriptorTransform((fd, offset) -> "audio");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("audio"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addMetadata("audio", MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    }

    /**
     * The chapter_number extra is zero-based while the helper takes the chapter as shown: open(2)
     * puts 1 and the title reads 第2章.
     */
    private QuranSectionActivity open(int chapter) {
        Intent intent = new Intent(app, QuranSectionActivity.class)
                .putExtra("chapter_number", chapter - 1).putExtra("chapter_name", "章" + chapter);
        return Robolectric.buildActivity(QuranSectionActivity.class, intent).setup().get();
    }

    private static ListView list(QuranSectionActivity a) {
        return a.findViewById(R.id.quran_section_list);
    }

    /** Taps one of the buttons of a row's panel. */
    private static void tap(QuranSectionActivity a, int row, int buttonId) {
        ListView list = list(a);
        list.getAdapter().getView(row, null, list).findViewById(buttonId).performClick();
        // Draining the main looper runs whatever the click posted, so the bookmark or intent
        // exists before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean await(BooleanSupplier done, long ms) throws InterruptedException {
        // Polls every 20 ms until the deadline and idles the main looper on each pass so
        // background results posted to it are delivered. It returns false on timeout instead of
        // failing, which lets a test assert that something never happened.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so the named private field
     * must be declared there and not in a superclass.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void readsAChapterWithTheOpeningFormulaExceptInChapterOne() {
        QuranSectionActivity a = open(2);
        ListView list = list(a);
        // Chapter 2 has 287 rows because row 0 holds the opening formula; this puts verse n at row
        // n, so row 5 is verse 5.
        assertEquals(287, list.getAdapter().getCount());
        View row0 = list.getAdapter().getView(0, null, list);
        assertEquals("奉至仁至慈的安拉之名", ((TextView) row0.findViewById(R.id.quran_section_cell_subtitle_label)).getText().toString());
        View row5 = list.getAdapter().getView(5, null, list);
        assertEquals("这等人，是遵守他们的主的正道的；这等人，确是成功的。",
                ((TextView) row5.findViewById(R.id.quran_section_cell_subtitle_label)).getText().toString());
        assertEquals("第2章", ((TextView) a.findViewById(R.id.quran_section_view_title_chapterNumber)).getText().toString());

        // Chapter 1 has no formula row, so its 7 rows are verses 1 to 7 at rows 0 to 6.
        assertEquals(7, list(open(1)).getAdapter().getCount());
        list = list(open(18));
        // Chapter 18 likewise has a formula row, so its last verse, 110, is at row 110 of 111.
        assertEquals(111, list.getAdapter().getCount());
        assertTrue(((TextView) list.getAdapter().getView(110, null, list).findViewById(R.id.quran_section_cell_subtitle_label))
                .getText().toString().startsWith("你说：“我只是一个同你们一样的凡人"));
    }

    @Test
    public void movesToTheNextChapterAndKeepsTheFontSize() throws Exception {
        QuranSectionActivity a = open(1);
        BottomBrowseRelativeLayout bar = (BottomBrowseRelativeLayout) field(a, "bottomBrowseRL");
        // Calls the bar's listener directly rather than clicking views; the same activity reloads
        // its title and list for the next and previous chapters.
        bar.listener.theNextButtonClicked();
        assertEquals("第2章", ((TextView) a.findViewById(R.id.quran_section_view_title_chapterNumber)).getText().toString());
        assertEquals(287, list(a).getAdapter().getCount());
        bar.listener.theLastButtonClicked();
        assertEquals(7, list(a).getAdapter().getCount());

        bar.listener.theFontChangeBigButtonClicked();
        // The font size is written on pause, so onPause must run before the stored value is read.
        a.onPause();
        assertEquals("42=22", UserSettingsManager.getFontTextSize(app));
    }

    @Test
    public void bookmarksAndNotesOfChapterOneTakeTheVerseOfTheRowAndNewNotesAreFetched() throws Exception {
        QuranSectionActivity a = open(1);
        // Row 2 of chapter 1 is verse 3, since chapter 1 has no formula row, so the bookmark
        // stores 3 under "1".
        tap(a, 2, R.id.quran_section_cell_operation_bookmark_button);
        assertEquals(3, UserSettingsManager.getQuranBookmark(app).getInt("1"));
        tap(a, 2, R.id.quran_section_cell_operation_bookmark_button);
        assertTrue(UserSettingsManager.getQuranBookmark(app).isNull("1"));

        // chapter 2's notes on the server differ from the installed ones: fetched and stored before they open
        QuranSectionActivity second = open(2);
        // Row 2 of chapter 2 is verse 2; the started intent carries the chapter as shown (2), not
        // the zero-based extra used to open the section screen.
        tap(second, 2, R.id.quran_section_cell_operation_notes_button);
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        assertTrue(await(() -> shadowOf(second).peekNextStartedActivity() != null, 10000));
        assertEquals(2, shadowOf(second).getNextStartedActivity().getIntExtra("chapter_number", 0));
        // Reads the notes database directly to prove the fetched notes were stored before the
        // notes screen was started; openDB is needed before the query and closeDB after it.
        SQLiteHelper db = new SQLiteHelper(app);
        db.openDB();
        assertEquals("这部经，其中毫无可疑", db.getSectionNotesWithChapter(2, 2).get("title"));
        db.closeDB();

        // not yet checked since launch: the notes checker asks the server first, then the notes open
        tap(a, 1, R.id.quran_section_cell_operation_notes_button);
        assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
        Intent notes = shadowOf(a).getNextStartedActivity();
        assertEquals(QuranNotesActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals(1, notes.getIntExtra("chapter_number", 0));
        assertEquals(2, notes.getIntExtra("section_number", 0));
        // After the check, chapter 1 is recorded among the chapters whose notes were checked since
        // launch.
        assertTrue(UserSettingsManager.getCheckQuranNoteUpdate(app).contains(1));
    }

    @Test
    public void eachChapterWhoseNotesChangedOnTheServerIsFetched() throws Exception {
        // the server's notes of 114 and 112 differ from the bundled ones: 114:1 first, then 112:2,
        // with no md5 list stored yet (the screen opened before the launch screen's copy)
        assertTrue(new File(app.getFilesDir(), "notes/md5_cn.txt").delete());
        QuranSectionActivity a = open(114);
        tap(a, 1, R.id.quran_section_cell_operation_notes_button);
        // getNextStartedActivity inside the condition consumes the intent, which is fine here
        // because chapter 114's intent is not examined further.
        assertTrue(await(() -> shadowOf(a).getNextStartedActivity() != null, 10000));
        QuranSectionActivity b = open(112);
        tap(b, 2, R.id.quran_section_cell_operation_notes_button);
        assertTrue(await(() -> shadowOf(b).peekNextStartedActivity() != null, 10000));
        // The notes screen opened for verse 2 of chapter 112 stays open, which shows the fetched
        // notes for that verse are present.
        assertFalse(Robolectric.buildActivity(QuranNotesActivity.class, shadowOf(b).getNextStartedActivity()).setup().get().isFinishing());
    }

    @Test
    public void sharesTheVerseOfTheRow() {
        QuranSectionActivity a = open(2);
        // Row 5 of chapter 2 is verse 5, so the share intent carries chapter 2 and section 5.
        tap(a, 5, R.id.quran_section_cell_operation_share_button);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareTextImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra("chapter", 0));
        assertEquals(5, share.getIntExtra("section", 0));
    }

    @Test
    public void recitesAVerseFetchedThroughTheIndexAndRefusesOneWhoseSignatureFails() throws Exception {
        QuranSectionActivity a = open(2);
        tap(a, 5, R.id.quran_section_cell_operation_play_button);
        // Verse files are named by the chapter and verse, each padded to three digits: chapter 2,
        // verse 5 gives 002005.mp3.
        File verse5 = new File(app.getFilesDir(), "audios/002005.mp3");
        assertTrue(await(verse5::exists, 10000));
        QuranSectionAudioPlayerView player = (QuranSectionAudioPlayerView) field(a, "playView");
        // isPlaying is a field of the player view, not a method, so it is polled until playback
        // begins.
        assertTrue(await(() -> player.isPlaying, 2000));
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("5", ((TextView) player.findViewById(R.id.quran_section_play_section_number_label)).getText().toString());

        // the stored index now gives verse 6 the signature of verse 7
        File indexFile = new File(app.getFilesDir(), "audios/index.txt");
        JSONObject index = new JSONObject(new String(Files.readAllBytes(indexFile.toPath()), StandardCharsets.UTF_8));
        // The index entries are keyed "chapter-verse"; copying the sign of 2-7 onto 2-6 makes
        // verse 6's download fail its signature check.
        index.getJSONObject("2-6").put("sign", index.getJSONObject("2-7").getString("sign"));
        Files.write(indexFile.toPath(), index.toString().getBytes(StandardCharsets.UTF_8));
        // Quitting first makes sure a false isPlaying below comes from verse 6 and not from verse
        // 5 ending.
        player.quit();
        tap(a, 6, R.id.quran_section_cell_operation_play_button);
        // The file must still be missing after 3 seconds, and the player must not start.
        assertFalse(await(new File(app.getFilesDir(), "audios/002006.mp3")::exists, 3000));
        assertFalse(player.isPlaying);
    }

    @Test
    public void thePlayerOfAnotherChapterHasThatChaptersVerses() throws Exception {
        QuranSectionActivity a = open(1);
        ((BottomBrowseRelativeLayout) field(a, "bottomBrowseRL")).listener.theNextButtonClicked();
        // verse 286 of chapter 2 is in its list only if the list was built for chapter 2
        tap(a, 286, R.id.quran_section_cell_operation_play_button);
        // The file name 002286.mp3 shows that the play request used chapter 2, the chapter the
        // activity moved to.
        assertTrue(await(new File(app.getFilesDir(), "audios/002286.mp3")::exists, 10000));
        QuranSectionAudioPlayerView player = (QuranSectionAudioPlayerView) field(a, "playView");
        assertTrue(await(() -> player.isPlaying, 2000));
        assertNotNull(player);
    }
}
