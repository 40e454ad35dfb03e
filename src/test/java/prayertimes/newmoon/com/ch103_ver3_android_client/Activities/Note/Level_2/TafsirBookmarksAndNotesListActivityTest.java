/*
 * Checks the list of tafsir bookmarks or notes, chosen by the is_bookmarks extra. Rows come from
 * what TafsirBookmarkSaver and TafsirNoteSaver stored; a tap returns a page or opens the note
 * editor, and a context-menu delete removes one row. Row order is not assumed, so each test first
 * finds the row it wants by its label. delete() calls onContextItemSelected directly with a menu
 * item that reports the row, as a long press would.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_3.TafsirEditANoteActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TafsirBookmarkSaver;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TafsirNoteSaver;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

@RunWith(RobolectricTestRunner.class)
public class TafsirBookmarksAndNotesListActivityTest {
    /**
     * Application context shared by the savers and the opened activity, so both use the same
     * stored data.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Fixes the selected tafsir version at 0 before any item is saved or listed.
        UserSettings.saveSelectedTafsirVersion(context, 0);
    }

    private TafsirBookmarksAndNotesListActivity open(boolean bookmarks) {
        Intent intent = new Intent(context, TafsirBookmarksAndNotesListActivity.class).putExtra("is_bookmarks", bookmarks);
        return Robolectric.buildActivity(TafsirBookmarksAndNotesListActivity.class, intent).setup().get();
    }

    private View row(ListView list, int position) {
        // Builds a fresh view for the row at position from the adapter.
        return list.getAdapter().getView(position, null, list);
    }

    /** The context menu's delete, as a long press on the row at position would give it. */
    private void delete(TafsirBookmarksAndNotesListActivity activity, int itemId, final ListView list, final int position) {
        activity.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The row id equals its position, matching how the tests click rows.
                return new AdapterView.AdapterContextMenuInfo(row(list, position), position, position);
            }
        });
    }

    @Test
    public void aBookmarkOpensItsPageAndCanBeDeleted() {
        new TafsirBookmarkSaver(context).saveBookmark(2, 20);
        new TafsirBookmarkSaver(context).saveBookmark(1, 10);
        TafsirBookmarksAndNotesListActivity activity = open(true);
        ListView list = activity.findViewById(R.id.tafsir_bookmarks_and_notes_list_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Finds which row shows section 003, so the checks and the delete below do not depend on
        // list order.
        int position = "003节".equals(((TextView) row(list, 0).findViewById(R.id.tafsir_bookmarks_and_notes_list_item_section)).getText().toString()) ? 0 : 1;
        // That row must belong to chapter 002, whose label starts with the zero-padded number and
        // a space.
        assertTrue(((TextView) row(list, position).findViewById(R.id.tafsir_bookmarks_and_notes_list_item_chapter_name_label)).getText().toString().startsWith("002 "));

        // 1 - position is the other of the two rows, so the 003 bookmark is the one kept.
        delete(activity, R.id.book_bookmark_delete_context_menu_delete, list, 1 - position);
        // The adapter reflects the delete at once, without reopening the activity.
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(row(list, 0), 0, 0);
        // Tapping the remaining bookmark finishes the activity with result code 90 and page_number
        // 2 instead of starting a screen.
        assertEquals(90, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("page_number", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNoteOpensInTheEditorWithItsParagraphAndRowIdsAndCanBeDeleted() {
        TafsirNoteSaver saver = new TafsirNoteSaver(context);
        saver.insertATafsirNote(2, 3, 10, 2, "three marks", 20);
        saver.insertATafsirNote(1, 5, 5, 1, "worship first", 10);
        TafsirBookmarksAndNotesListActivity activity = open(false);
        ListView list = activity.findViewById(R.id.tafsir_bookmarks_and_notes_list_list_view);
        assertEquals(2, list.getAdapter().getCount());

        // Locates the "three marks" note by its text, since the list order is not fixed.
        int position = "three marks".equals(((TextView) row(list, 0).findViewById(R.id.tafsir_bookmarks_and_notes_list_item_note_label)).getText().toString()) ? 0 : 1;
        list.performItemClick(row(list, position), position, position);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(TafsirEditANoteActivity.class.getName(), editor.getComponent().getClassName());
        // id carries the note's paragraph id, 20 as the last saver argument, and note_id the
        // note's own row id, 1 because it was inserted first.
        assertEquals(20, editor.getIntExtra("id", 0));
        assertEquals(1, editor.getIntExtra("note_id", 0));
        assertEquals("three marks", editor.getStringExtra("note"));
        assertEquals(2, editor.getIntExtra("page_number", 0));

        // Deletes the tapped note through the note menu's item id; the one row left must be the
        // other note.
        delete(activity, R.id.book_note_delete_context_menu_delete, list, position);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("worship first", ((TextView) row(list, 0).findViewById(R.id.tafsir_bookmarks_and_notes_list_item_note_label)).getText().toString());
    }
}
