/*
 * Tests, under Robolectric, that notes and bookmarks written by TafsirNoteSaver and
 * TafsirBookmarkSaver are read back by TafsirNotesLoader, TafsirBookmarksLoader and
 * TafsirPageLoader. The rows carry the selected tafsir's table postfix: "_zhhans_1" for version 0,
 * which setUp selects, and "_en_1" for version 2. The tests write rows, then read them through
 * newly built loaders and check counts, ids and fields of the returned maps.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tafsir notes and bookmarks in UserData.db, and how a tafsir page shows them. */
@RunWith(RobolectricTestRunner.class)
public class TafsirStorageTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every test starts on version 0, whose paragraphs the text and postfix assertions expect;
        // the bookmark test switches to 2 partway through.
        UserSettings.saveSelectedTafsirVersion(context, 0);
    }

    @Test
    public void aNoteIsStoredThenUpdatedAndDeletedByItsRowId() {
        TafsirNoteSaver saver = new TafsirNoteSaver(context);
        saver.insertATafsirNote(2, 3, 10, 2, "three marks", 20);
        saver.insertATafsirNote(1, 5, 5, 1, "worship first", 10);

        // note_id here holds the last argument given to insertATafsirNote (10 or 20), while id is
        // the row id that update and remove take. The first map is the note inserted second, so
        // the list is not in insertion order.
        List<Map<String, Object>> notes = new TafsirNotesLoader(context).getTafsirNotes(true);
        assertEquals(2, notes.size());
        Map<String, Object> first = notes.get(0);
        assertEquals(10, first.get("note_id"));
        assertEquals("_zhhans_1", first.get("note_table_postfix"));
        assertTrue(((String) first.get("paragraph")).startsWith("注：本节把崇拜和求助"));

        // notes.get(1) is the paragraph-20 note, so once the first row is removed, the single row
        // left must show this new text and note_id 20.
        saver.updateATafsirNote((int) notes.get(1).get("id"), "changed");
        saver.removeATafsirNote((int) first.get("id"));
        notes = new TafsirNotesLoader(context).getTafsirNotes(false);
        assertEquals(1, notes.size());
        assertEquals("changed", notes.get(0).get("note"));
        assertEquals(20, notes.get(0).get("note_id"));
    }

    @Test
    public void aParagraphIsBookmarkedOncePerTafsirAndRemovedByRowId() {
        TafsirBookmarkSaver saver = new TafsirBookmarkSaver(context);
        saver.saveBookmark(1, 10);
        // A second save of the same paragraph under the same tafsir adds no row; the save after
        // switching to version 2 adds one, giving 2.
        saver.saveBookmark(1, 10);
        UserSettings.saveSelectedTafsirVersion(context, 2);
        saver.saveBookmark(1, 10);

        List<Map<String, Object>> bookmarks = new TafsirBookmarksLoader(context).getTafsirBookmarks(true);
        assertEquals(2, bookmarks.size());
        // The order of the two bookmarks is not assumed, so the Chinese one is picked by its
        // postfix.
        Map<String, Object> chinese = "_zhhans_1".equals(bookmarks.get(0).get("note_table_postfix")) ? bookmarks.get(0) : bookmarks.get(1);
        assertTrue(((String) chinese.get("brief")).startsWith("注：本节把崇拜和求助"));
        assertEquals(1, chinese.get("chapter_number"));
        assertEquals(5, chinese.get("section_number"));
        assertEquals(1, chinese.get("page_number"));

        saver.removeABookmark((int) chinese.get("id"));
        bookmarks = new TafsirBookmarksLoader(context).getTafsirBookmarks(false);
        assertEquals(1, bookmarks.size());
        assertEquals("_en_1", bookmarks.get(0).get("note_table_postfix"));
    }

    @Test
    public void aPageListsChapterTitleAndParagraphsWithTheirMarks() {
        new TafsirNoteSaver(context).insertATafsirNote(1, 3, 3, 1, "mercy", 6);
        new TafsirNoteSaver(context).insertATafsirNote(1, 5, 5, 1, "worship first", 10);
        new TafsirBookmarkSaver(context).saveBookmark(1, 10);

        TafsirPageLoader loader = new TafsirPageLoader(context);
        List<Map<String, Object>> page = loader.getTafsirOfAPage(1);
        // Page 1 gives 15 maps, a title first and then paragraphs; in this data, index 10 holds
        // the paragraph with id 10.
        assertEquals(15, page.size());
        assertEquals("title", page.get(0).get("type"));
        Map<String, Object> paragraph = page.get(10);
        assertEquals(10, paragraph.get("id"));
        assertEquals(true, paragraph.get("has_bookmark"));
        assertEquals(true, paragraph.get("has_note"));
        assertEquals("worship first", paragraph.get("note"));
        // note_id is the note's row id in note_notes, which the note editor changes and deletes by.
        assertEquals(2, paragraph.get("note_id"));

        // Chapter 2, section 3 lies on page 2, and the second entry of page 2 belongs to chapter
        // 2.
        assertEquals(2, loader.getPageNumber(2, 3));
        assertEquals(2, loader.getTafsirOfAPage(2).get(1).get("chapter_number"));
    }
}
