/*
 * Robolectric tests that open QuranNotesActivity for one chapter and verse and check three things:
 * the notes list it shows, how its font and bookmark buttons write to UserSettingsManager, and
 * that it finishes itself when the verse has no notes. The helpers open and cellText build the
 * activity and render single adapter rows, so each assertion reads a freshly inflated row.
 */
package com.valsario.prayertimes.Activities.LevelThreeActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuranNotesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the intent through setup (create, start, resume) so the views are inflated and bound
     * before any findViewById; the chapter name extra is fixed because no assertion depends on it.
     */
    private QuranNotesActivity open(int chapter, int section) {
        Intent intent = new Intent(app, QuranNotesActivity.class).putExtra("chapter_number", chapter)
                .putExtra("section_number", section).putExtra("chapter_name", "开端");
        return Robolectric.buildActivity(QuranNotesActivity.class, intent).setup().get();
    }

    private static TextView cellText(QuranNotesActivity a, int row, int id) {
        ListView list = a.findViewById(R.id.quran_notes_list);
        // Passing a null convertView makes the adapter inflate a new row, so the row reflects
        // current state, such as the font size after a button click.
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    @Test
    public void showsTheVerseNotesWithTheChapterSummaryAndKeepsTheFontSize() {
        QuranNotesActivity a = open(1, 2);
        ListView list = a.findViewById(R.id.quran_notes_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("    众世界", cellText(a, 0, R.id.quran_notes_cell_title_label).getText().toString());
        assertEquals("002", ((TextView) a.findViewById(R.id.quran_notes_view_title_section)).getText().toString());

        // One enlarge click takes the stored note font size to 19, and the next rendered row must
        // already use it.
        a.findViewById(R.id.quran_notes_view_bottom_enlarge_font_button).performClick();
        assertEquals(19, UserSettingsManager.getQuranNoteFontSize(app));
        // The setting is in sp, so the expected pixel size is 19 times scaledDensity, compared
        // with a 0.01 tolerance.
        assertEquals(19f * app.getResources().getDisplayMetrics().scaledDensity,
                cellText(a, 0, R.id.quran_notes_cell_subtitle_label).getTextSize(), 0.01);
        // Starting from 19, five shrink clicks must leave 13 stored.
        for (int i = 0; i < 5; i++) a.findViewById(R.id.quran_notes_view_bottom_shrink_font_button).performClick();
        assertEquals(13, UserSettingsManager.getQuranNoteFontSize(app));
    }

    @Test
    public void bookmarksTheVerseAndTakesTheBookmarkOff() throws Exception {
        QuranNotesActivity a = open(1, 2);
        a.findViewById(R.id.quran_notes_view_bottom_bookmark_button).performClick();
        // Bookmarks are a JSON object keyed by the chapter number as a string, with the verse as
        // its value, so verse 2 of chapter 1 is stored as "1" -> 2.
        assertEquals(2, UserSettingsManager.getQuranBookmark(app).getInt("1"));
        a.findViewById(R.id.quran_notes_view_bottom_bookmark_button).performClick();
        // A second click on the same verse removes the bookmark; JSONObject.isNull is true for a
        // missing key as well as a JSON null.
        assertTrue(UserSettingsManager.getQuranBookmark(app).isNull("1"));
    }

    @Test
    public void closesWhenTheVerseHasNoNotes() {
        // Verse 7 of chapter 2 has no notes, so the activity must already be finishing by the end
        // of setup.
        assertTrue(open(2, 7).isFinishing());
    }
}
