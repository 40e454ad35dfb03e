/*
 * Checks the tafsir note editor. It opens with the extras a tafsir page sends, saves the typed
 * text when the user goes back, and returns data_array_index and show_note_icon so the page can
 * mark the paragraph. editorIntent() builds those extras, adding note_id and note only for an
 * existing note, and typeAndGoBack() types and leaves. Notes are read back through
 * TafsirNotesLoader to see what was stored, including that a second edit from the tafsir page
 * changes the note rather than adding another.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import prayertimes.newmoon.com.ch103_ver3_android_client.Drawer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_1.NoteFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TafsirNoteSaver;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TafsirNotesLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

@RunWith(RobolectricTestRunner.class)
public class TafsirEditANoteActivityTest {
    /**
     * Application context shared by the saver, the loader and the editor intents, so all use the
     * same stored notes.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        UserSettings.saveSelectedTafsirVersion(context, 0);
    }

    /** The extras the tafsir page sends for paragraph 10 (1:5); noteRowId 0 means no note yet. */
    private Intent editorIntent(int noteRowId, String note) {
        // Paragraph id 10 in chapter 1, section 5, on page 1 at list index 3; these values come
        // back in the stored note and in the result.
        Intent intent = new Intent(context, TafsirEditANoteActivity.class)
                .putExtra("id", 10).putExtra("chapter_number", 1).putExtra("section_number", 5)
                .putExtra("section_id", 5).putExtra("page_number", 1).putExtra("data_array_index", 3)
                .putExtra("paragraph", "注：本节把崇拜和求助都只归于真主");
        // Without note_id the editor treats the note as new and inserts it, as the first test
        // shows.
        if (noteRowId > 0) {
            intent.putExtra("note_id", noteRowId).putExtra("note", note);
        }
        return intent;
    }

    private Activity typeAndGoBack(Intent intent, String text) {
        TafsirEditANoteActivity activity = Robolectric.buildActivity(TafsirEditANoteActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.tafsir_take_a_note_note_text_view)).setText(text);
        // tapBack is where the typed text takes effect; the activity is returned so its result can
        // be checked.
        activity.tapBack(null);
        return activity;
    }

    @Test
    public void aNewNoteIsSavedAgainstItsParagraph() {
        TafsirEditANoteActivity activity = Robolectric.buildActivity(TafsirEditANoteActivity.class, editorIntent(0, null)).setup().get();
        // Chapter 1 and section 5, with the section zero-padded to three digits.
        assertEquals("1:005", ((TextView) activity.findViewById(R.id.tafsir_take_a_note_chapter_and_section_number_label)).getText().toString());
        ((EditText) activity.findViewById(R.id.tafsir_take_a_note_note_text_view)).setText("worship first");
        activity.tapBack(null);

        List<Map<String, Object>> notes = new TafsirNotesLoader(context).getTafsirNotes(false);
        assertEquals(1, notes.size());
        // The loader's note_id here is the paragraph id from the id extra (10), not the row id.
        assertEquals(10, notes.get(0).get("note_id"));
        assertEquals(1, notes.get(0).get("page_number"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("data_array_index", 0));
        // show_note_icon true tells the page a note now exists for the paragraph.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("show_note_icon", false));
    }

    /** The tafsir page's context menu "note" on a row, as a long press gives it; returns the editor it starts. */
    private Intent noteMenu(NoteFragment page, final int row) {
        page.onContextItemSelected(new RoboMenuItem(R.id.tafsir_context_menu_note) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // No row view is given; only the position picks the paragraph.
                return new AdapterView.AdapterContextMenuInfo(null, row, row);
            }
        });
        // The page starts the editor for a result, so the intent is read from the application's
        // record of activities started for result.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aNoteSavedFromTheTafsirPageIsEditedAgainNotAddedTwice() {
        NoteFragment page = (NoteFragment) Drawer.page(2, "tafsir");
        ListView list = page.getView().findViewById(R.id.level_one_fragment_note_list_view);
        int row = 0;
        while (!"content".equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("type"))) row++;

        Intent editor = noteMenu(page, row);
        Activity first = typeAndGoBack(editor, "worship first");
        // Feeds the editor's result back to the page's activity, as returning from the editor
        // would, before the menu is used again.
        shadowOf(page.getActivity()).receiveResult(editor, Activity.RESULT_OK, shadowOf(first).getResultIntent());
        editor = noteMenu(page, row);
        // The second editor receives the saved text, so it opens on the existing note.
        assertEquals("worship first", editor.getStringExtra("note"));
        typeAndGoBack(editor, "changed");
        List<Map<String, Object>> notes = new TafsirNotesLoader(context).getTafsirNotes(false);
        // One note holding the new text: the second save replaced the first.
        assertEquals(1, notes.size());
        assertEquals("changed", notes.get(0).get("note"));
    }

    @Test
    public void anExistingNoteIsChangedThenDeletedByItsOwnRow() {
        TafsirNoteSaver saver = new TafsirNoteSaver(context);
        saver.insertATafsirNote(2, 3, 10, 2, "three marks", 20);
        saver.insertATafsirNote(1, 5, 5, 1, "worship first", 10);

        // Row id 2 is the second insert, the 1:5 note.
        typeAndGoBack(editorIntent(2, "worship first"), "changed");
        List<Map<String, Object>> notes = new TafsirNotesLoader(context).getTafsirNotes(true);
        // getTafsirNotes(true) lists the edited 1:5 note first and the 2:3 note second.
        assertEquals("changed", notes.get(0).get("note"));
        assertEquals("three marks", notes.get(1).get("note"));

        // Whitespace-only text deletes the note instead of saving it.
        Activity activity = typeAndGoBack(editorIntent(2, "changed"), "  ");
        notes = new TafsirNotesLoader(context).getTafsirNotes(true);
        assertEquals(1, notes.size());
        // Only the other note is left, identified by its paragraph id 20.
        assertEquals(20, notes.get(0).get("note_id"));
        // show_note_icon false lets the page drop the paragraph's note mark.
        assertEquals(false, shadowOf(activity).getResultIntent().getBooleanExtra("show_note_icon", true));
    }
}
