/*
 * Checks study data written to the user database: the quiz results per verse and the per-chapter
 * progress built from them, the four-way word quiz, and the media button receiver. A helper reads
 * the studies table straight from the database file, so results are checked apart from the
 * loaders.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Word-quiz results and study progress; the media buttons. */
@RunWith(RobolectricTestRunner.class)
public class BookStudiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private double[] studyRow(int chapter, int section) {
        // Opens the user database read-only; the row holds the last rate, the best rate and the
        // table's total row count, or is null when the verse has no row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(context), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT last_correct_rate, best_correct_rate, (SELECT COUNT(*) FROM studies) FROM studies WHERE chapter_number = ? AND section_number = ?",
                new String[]{String.valueOf(chapter), String.valueOf(section)});
        double[] row = c.moveToFirst() ? new double[]{c.getDouble(0), c.getDouble(1), c.getInt(2)} : null;
        c.close();
        db.close();
        return row;
    }

    @Test
    public void aQuizKeepsOneRowPerVerseWithTheLastAndBestRates() {
        BookStudyTestSaver saver = new BookStudyTestSaver(context);
        saver.saveBookTestResult(1, 2, new ArrayList<>(Arrays.asList("correct", "incorrect", "correct", "not_done")));
        // Two correct answers out of four give 0.5; not_done counts as an answer in the
        // denominator.
        assertEquals(0.5, studyRow(1, 2)[0], 1e-9);
        saver.saveBookTestResult(1, 2, new ArrayList<>(Arrays.asList("correct", "incorrect", "incorrect", "incorrect")));
        double[] row = studyRow(1, 2);
        // One correct answer out of four gives a last rate of 0.25 while the best keeps 0.5, and
        // the table still holds a single row, so a repeated quiz updates its row rather than
        // adding one.
        assertEquals(0.25, row[0], 1e-9);
        assertEquals(0.5, row[1], 1e-9);
        assertEquals(1, (int) row[2]);

        saver.saveBookTestResult(1, 5, new ArrayList<>(Arrays.asList("incorrect", "not_done", "not_done", "not_done")));
        Map<String, Object> fatiha = new BookStudiesLoader(context).getStudiesList().get(0);
        // Verse 1:5 had no correct answer, so one learned verse of seven remains: 1/7 is 14.29% to
        // two places.
        assertEquals("1/7", fatiha.get("learned_sections"));
        assertEquals("14.29%", fatiha.get("completion_percentage"));
        // One entry per chapter, 114 in all, with the first chapter at index 0.
        assertEquals(114, new BookStudiesLoader(context).getStudiesList().size());
    }

    @Test
    public void quizChoicesAreFourDistinctWordsOneRight() {
        BookStudyTestLoader loader = new BookStudyTestLoader(context, 1, 2);
        List<Map<String, Object>> choices = loader.getStudyInfo(1);
        Set<Object> words = new HashSet<>();
        int right = 0;
        for (Map<String, Object> choice : choices) {
            words.add(choice.get("word"));
            if ((Boolean) choice.get("correct")) right++;
        }
        assertEquals(4, words.size());
        // Four distinct words with exactly one marked correct, and the word at index 1 must be
        // among them.
        assertEquals(1, right);
        assertTrue(words.contains(loader.words.optString(1)));
    }

    @Test
    public void aPressedMediaKeyReachesTheAudioService() {
        AudioWakefulReceiver receiver = new AudioWakefulReceiver();
        Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        receiver.onReceive(context, up);
        // Key-up events are ignored: no service is started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Intent down = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        receiver.onReceive(context, down);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TMAudioService.class.getName(), started.getComponent().getClassName());
        // A key-down starts TMAudioService with the key code, as a decimal string, for its action.
        assertEquals(String.valueOf(KeyEvent.KEYCODE_MEDIA_NEXT), started.getAction());
    }
}
