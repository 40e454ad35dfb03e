/*
 * Walks the word quiz for chapter 1, verse 2 and the verse note editor, and checks what each
 * stores through the app's module classes. answer picks the first choice whose "correct" flag
 * matches the wanted outcome, clicks it, and advances the main looper so posted work runs. The
 * quiz test answers two of four words, one right and one wrong, then opens the result screen. The
 * note test saves a note, reopens the editor and then empties the note.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_4.BookStudyTestResultActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageNoteHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookStudiesLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/** The word quiz with its result grid, and the verse note editor. */
@RunWith(RobolectricTestRunner.class)
public class BookStudyTestActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns without clicking if no choice has the wanted flag. Each item is cast to a map, and a
     * missing "correct" value would throw a NullPointerException on unboxing.
     */
    private static void answer(ListView list, boolean right) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> choice = (Map<?, ?>) list.getAdapter().getItem(i);
            if ((Boolean) choice.get("correct") == right) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Work the click posts to the main looper runs only when the looper is advanced,
                // and 600 ms is how far this helper advances it.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
                return;
            }
        }
    }

    @Test
    public void answersAreSavedAfterEachWordAndScoredInTheResultGrid() {
        Intent intent = new Intent(context, BookStudyTestActivity.class).putExtra("chapter_number", 1).putExtra("section_number", 2);
        BookStudyTestActivity activity = Robolectric.buildActivity(BookStudyTestActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.book_test_word_list_view);
        TextView index = activity.findViewById(R.id.book_test_word_current_word_index_label);
        assertEquals("1/4", index.getText().toString());
        answer(list, true);
        assertEquals("2/4", index.getText().toString());
        answer(list, false);
        // After two of four words, the chapter's studies row counts one learned verse of seven, so
        // results are saved after each word and not only at the end.
        assertEquals("1/7", new BookStudiesLoader(context).getStudiesList().get(0).get("learned_sections"));

        activity.tapViewResult(null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookStudyTestResultActivity.class.getName(), result.getComponent().getClassName());
        BookStudyTestResultActivity grid = Robolectric.buildActivity(BookStudyTestResultActivity.class, result).setup().get();
        // One right answer of four words gives 1/4 = 25; the wrong and the two unanswered words
        // add nothing.
        assertEquals("分数：25", ((TextView) grid.findViewById(R.id.test_result_label)).getText().toString());
    }

    @Test
    public void aVerseNoteIsSavedOnBackAndRemovedWhenEmptied() {
        Intent intent = new Intent(context, BookEditANoteActivity.class).putExtra("chapter_number", 2).putExtra("section_number", 2);
        BookEditANoteActivity editor = Robolectric.buildActivity(BookEditANoteActivity.class, intent).setup().get();
        // The label is the chapter, then the verse padded to three digits: 2 and 2 give "2:002".
        assertEquals("2:002", ((TextView) editor.findViewById(R.id.tafsir_take_a_note_chapter_and_section_number_label)).getText().toString());
        ((EditText) editor.findViewById(R.id.tafsir_take_a_note_note_text_view)).setText("guidance for the God-conscious");
        editor.tapBack(null);
        Map<String, Object> note = new BookPageNoteHelper(context).getNote(2, 2);
        assertEquals("guidance for the God-conscious", note.get("note"));
        // The note is stored with page_number 2 for this verse.
        assertEquals(2, note.get("page_number"));

        // A new editor built from the same intent loads the saved note into its text field.
        editor = Robolectric.buildActivity(BookEditANoteActivity.class, intent).setup().get();
        EditText text = editor.findViewById(R.id.tafsir_take_a_note_note_text_view);
        assertEquals("guidance for the God-conscious", text.getText().toString());
        // A note of only whitespace counts as empty, so on back the stored note is removed and
        // getNote returns null.
        text.setText(" ");
        editor.tapBack(null);
        assertNull(new BookPageNoteHelper(context).getNote(2, 2));
    }
}
