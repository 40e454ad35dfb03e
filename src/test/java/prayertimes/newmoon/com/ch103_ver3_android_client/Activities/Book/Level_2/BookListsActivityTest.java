/*
 * Starts each of the book's list screens through Robolectric, clicks rows as a user would, and
 * checks what the screen stores in UserSettings, in the helper classes, or in the result it
 * returns. Data is seeded through the same module classes the screens read, BookPageBookmarkHelper
 * and BookStudyTestSaver, before the activity is built, so the screen's first load sees it. click
 * builds a row view and passes it to performItemClick, which fires the list's item listener with
 * equal position and id. The last test clears the active network to check the toast shown when a
 * chapter can't be fetched.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.app.Fragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Drawer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageBookmarkHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookStudyTestSaver;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookTranslatorsLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/** The book's list screens, each started as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class BookListsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Passes the position as the row id as well; the listeners under test are reached only through
     * this call, not through touch events.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void translatorsComeInTableOrderAndTheChoiceIsSavedOnBack() {
        List<Map<String, Object>> rows = new BookTranslatorsLoader(context).getTranslators();
        List<Object> postfixes = new ArrayList<>();
        for (Map<String, Object> row : rows) postfixes.add(row.get("table_postfix"));
        // The translators table gives the Chinese postfix before the English one, and the list
        // positions clicked below rely on this order.
        assertEquals(Arrays.asList("zhhans_1", "en_1"), postfixes);

        BookTranslatorsListActivity activity = Robolectric.buildActivity(BookTranslatorsListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.book_translators_list_list_view);
        // Clicking row 1 (en_1) stores version 2, and row 0 stores version 1, so the stored
        // version is position + 1.
        click(list, 1);
        assertEquals(2, UserSettings.getSelectedQuranVersion(activity));
        click(list, 0);
        assertEquals(1, UserSettings.getSelectedQuranVersion(activity));
        // Before tapBack the section postfix still reads "en_1", though version 1 is already
        // selected. Only tapBack brings it in line with "zhhans_1" and sets RESULT_OK.
        assertEquals("en_1", UserSettings.getSuitableChapterAndSectionTranslationPostfixName(activity).get("section"));
        activity.tapBack(null);
        assertEquals("zhhans_1", UserSettings.getSuitableChapterAndSectionTranslationPostfixName(activity).get("section"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theChosenReciterIsSavedOnBack() {
        BookRecitersListActivity activity = Robolectric.buildActivity(BookRecitersListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.book_reciters_list_list_view);
        // The reciters list has four rows.
        assertEquals(4, list.getAdapter().getCount());
        // Clicking row 2 leaves the stored reciter at 1. The choice is written only when tapBack
        // runs, and it becomes 3, which is position 2 + 1.
        click(list, 2);
        assertEquals(1, UserSettings.getSelectedBookReciter(activity));
        activity.tapBack(null);
        assertEquals(3, UserSettings.getSelectedBookReciter(activity));
    }

    @Test
    public void bookmarksAreListedOpenedAndDeleted() {
        BookPageBookmarkHelper bookmarks = new BookPageBookmarkHelper(context);
        // Bookmarks are saved for page 2 and then page 1. After row 0 is deleted, the remaining
        // row opens page 1, so row 0 held the page-2 bookmark.
        bookmarks.saveBookmark(2, "Alif. Lam. Mim.");
        bookmarks.saveBookmark(1, "In the name of Allah, the Beneficent, the Merciful.");
        Intent intent = new Intent(context, BookBookmarksAndNotesListActivity.class).putExtra("type", "bookmarks");
        BookBookmarksAndNotesListActivity activity = Robolectric.buildActivity(BookBookmarksAndNotesListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.book_bookmarks_and_notes_list_view);
        assertEquals(2, list.getAdapter().getCount());

        // The context menu info is built by hand with position 0 and no target view, since no
        // long-press happened; that position chooses the bookmark to delete.
        activity.onContextItemSelected(new RoboMenuItem(R.id.book_bookmark_delete_context_menu_delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        // The delete reaches the stored bookmarks and not only the adapter.
        assertEquals(1, bookmarks.getBookmarks(false).size());

        // Tapping a bookmark returns RESULT_OK with its page number and finishes the screen,
        // rather than starting another activity.
        click(list, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("page_number", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void studyProgressLeadsFromTheChapterToItsVerses() {
        // Stores results for chapter 1, verse 2 with two of four answers "correct", which the
        // verse grid later shows as "2/4".
        new BookStudyTestSaver(context).saveBookTestResult(1, 2, new ArrayList<>(Arrays.asList("correct", "correct", "incorrect", "not_done")));
        // the Quran page's More menu -> 学习
        Fragment quran = Drawer.page(1, "quran");
        quran.getView().findViewById(R.id.book_more_bottom).performClick();
        quran.getView().findViewById(R.id.book_right_menu_study_button).performClick();
        // The intent is taken from the application's started-activity queue and replayed into a
        // new BookStudiesListActivity, so the screen is built from the intent the menu sent.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookStudiesListActivity.class.getName(), opened.getComponent().getClassName());
        BookStudiesListActivity studies = Robolectric.buildActivity(BookStudiesListActivity.class, opened).setup().get();
        ListView list = studies.findViewById(R.id.book_studies_list_view);
        // There is one row per chapter, 114 in all.
        assertEquals(114, list.getAdapter().getCount());
        click(list, 0);
        Intent next = shadowOf(studies).getNextStartedActivity();
        assertEquals(BookSectionNumListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("chapter_number", 0));

        BookSectionNumListActivity verses = Robolectric.buildActivity(BookSectionNumListActivity.class, next).setup().get();
        android.widget.GridView grid = verses.findViewById(R.id.book_section_num_from_chapter_grid_view);
        // Chapter 1 has seven verses. Grid position 1 is verse 2, whose saved result reads "2/4".
        assertEquals(7, grid.getAdapter().getCount());
        TextView rate = grid.getAdapter().getView(1, null, grid).findViewById(R.id.book_section_num_from_chapter_list_item_sectionNum_percent);
        assertEquals("2/4", rate.getText().toString());
    }

    @Test
    public void playingAChapterWithoutNetworkSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection, so the download click shows the
        // no-network toast without any server.
        shadowOf(cm).setActiveNetworkInfo(null);
        QuranAudioPlayByChapterAcitvity activity = Robolectric.buildActivity(QuranAudioPlayByChapterAcitvity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(114, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.audio_download).performClick();
        assertEquals(activity.getString(R.string.play_audio_no_link_net_tip), ShadowToast.getTextOfLatestToast());
    }
}
