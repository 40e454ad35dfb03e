/*
 * Checks the search screen for Quran and tafsir text. search() opens SearchActivity with the kind
 * in the "search" extra, types the words and taps search, then waits until the list has an adapter
 * or a toast appears. tapResult() clicks a hit and reads its chapter:verse label. The tests then
 * check the result the activity finishes with, cNum and sNum, after first setting saved choices
 * such as the tafsir version or translator.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2.BookTranslatorsListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Types the words, taps search and waits for the search thread to report. */
    private SearchActivity search(String type, String words) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search", type);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.book_note_tafsir_search_editText)).setText(words);
        activity.findViewById(R.id.book_note_tafsir_search_search_imageButton).performClick();
        ListView list = activity.findViewById(R.id.listView);
        // Waits at most 200 × 25 ms = 5 s, idling the main looper so results posted by the search
        // thread are delivered; a search with no hit or no words ends the wait through its toast
        // instead.
        for (int i = 0; i < 200 && list.getAdapter() == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returned even on timeout, so the caller's assertions report the failure.
        return activity;
    }

    /** Taps a result row and returns the row's "chapter:verse" label. */
    private String tapResult(SearchActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // The row is built from the adapter, not found on screen, so no layout pass is needed;
        // position doubles as the id.
        android.view.View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return ((TextView) row.findViewById(R.id.sectionNum)).getText().toString();
    }

    @Test
    public void aTafsirHitReturnsItsChapterAndVerse() throws InterruptedException {
        // Fixes the selected tafsir version at 0 so the search runs against a known version.
        UserSettings.saveSelectedTafsirVersion(RuntimeEnvironment.getApplication(), 0);
        SearchActivity activity = search("tafsir", "幽玄");
        assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());

        // The first hit is chapter 2 verse 3, which the activity must return as cNum 2 and sNum 3
        // with RESULT_OK before finishing.
        assertEquals("2:3", tapResult(activity, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("cNum", 0));
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("sNum", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aQuranHitIsLabelledWithItsVerseFromSections() throws InterruptedException {
        SearchActivity activity = search("quran", "正路");
        assertEquals("1:6", tapResult(activity, 0));
        assertEquals(6, shadowOf(activity).getResultIntent().getIntExtra("sNum", 0));
    }

    @Test
    public void withTheEnglishTranslatorChosenTheQuranIsStillSearchedInChinese() throws InterruptedException {
        BookTranslatorsListActivity translators = Robolectric.buildActivity(BookTranslatorsListActivity.class).setup().get();
        ListView rows = translators.findViewById(R.id.book_translators_list_list_view);
        // Row 1 of the translator list is picked and then saved by tapBack, before any search
        // runs.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        translators.tapBack(null);
        // Seven hits for the Chinese word even with that translator chosen.
        assertEquals(7, ((ListView) search("quran", "山洞").findViewById(R.id.listView)).getAdapter().getCount());
        // A chapter:verse text as the search words yields that verse as the first row.
        SearchActivity activity = search("quran", "36:1");
        assertEquals("36:1", tapResult(activity, 0));
        assertEquals(36, shadowOf(activity).getResultIntent().getIntExtra("cNum", 0));
    }

    @Test
    public void aSearchWithoutHitOrWithoutWordsSaysSo() throws InterruptedException {
        SearchActivity activity = search("tafsir", "骆驼");
        assertEquals(activity.getString(R.string.no_search_result), ShadowToast.getTextOfLatestToast());
        // With no hit the list gets no adapter at all, not an empty one.
        assertNull(((ListView) activity.findViewById(R.id.listView)).getAdapter());

        // Clears the old toast; otherwise search() would stop waiting at once on it and the next
        // check would read a stale message.
        ShadowToast.reset();
        activity = search("quran", "");
        assertEquals(activity.getString(R.string.et_hint_tips_content), ShadowToast.getTextOfLatestToast());
    }
}
