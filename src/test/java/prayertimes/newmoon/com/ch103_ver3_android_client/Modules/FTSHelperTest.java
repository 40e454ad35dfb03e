/*
 * Exercises FTSHelper's tafsir and Quran searches against the main database, opened read-write for
 * each test in setUp and closed in tearDown. That one connection is passed to every search. A
 * query is either a chapter:verse pair, written with an ASCII or a full-width colon, or Chinese
 * words. Any other input returns null. A valid query that matches nothing returns an empty list
 * instead.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prayertimes.newmoon.com.ch103_ver3_android_client.Beans.SearchBody;

@RunWith(RobolectricTestRunner.class)
public class FTSHelperTest {
    /**
     * Handed to each search call; read-write because a search may create a table in it, as the
     * repeated Chinese query shows.
     */
    private SQLiteDatabase db;
    private FTSHelper fts;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        db = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(context), null, SQLiteDatabase.OPEN_READWRITE);
        fts = new FTSHelper(context);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void chapterAndVerseInEitherColonGiveThatVersesTafsir() {
        for (String key : new String[] {"2:3", "2：3"}) {
            ArrayList<SearchBody> found = fts.matchFromFTSVirtual_tafsir(0, key, db);
            // Version 0 has two entries for verse 2:3. section_id 10 matches a running verse
            // count: chapter 1's 7 verses plus verse 3 of chapter 2.
            assertEquals(2, found.size());
            for (SearchBody body : found) {
                assertEquals(2, body.chapter_num);
                assertEquals(3, body.section_num);
                assertEquals(10, body.section_id);
            }
        }
        // Any version other than 0 reads the English notes.
        assertTrue(fts.matchFromFTSVirtual_tafsir(2, "1:1", db).get(0).content.toString().startsWith("In the name of Allah"));
    }

    @Test
    public void chineseWordsFindTheParagraphsHoldingThemInRed() {
        ArrayList<SearchBody> found = fts.matchFromFTSVirtual_tafsir(0, "正道", db);
        assertTrue(found.size() >= 3);
        for (SearchBody body : found) {
            assertTrue(body.content.toString().contains("正道"));
            // Each hit must contain the word and carry at least one ForegroundColorSpan, which is
            // how the match is marked.
            assertTrue(body.content.getSpans(0, body.content.length(), ForegroundColorSpan.class).length > 0);
        }
        // The table made by the first search serves the next one.
        assertEquals(found.size(), fts.matchFromFTSVirtual_tafsir(0, "正道", db).size());
    }

    @Test
    public void aWordNotInTheTextFindsNothingAndOtherInputIsRefused() {
        // Absent Chinese words give an empty list, while Latin words or a dash separator give
        // null, so callers must tell "refused" apart from "no results".
        assertTrue(fts.matchFromFTSVirtual_tafsir(0, "骆驼", db).isEmpty());
        assertNull(fts.matchFromFTSVirtual_tafsir(0, "guidance", db));
        assertNull(fts.matchFromFTSVirtual_quran(1, "2-3", db));
    }

    @Test
    public void theQuranIsSearchedByWordsOrByChapterAndVerse() {
        ArrayList<SearchBody> found = fts.matchFromFTSVirtual_quran(1, "雅辛", db);
        assertEquals(1, found.size());
        assertEquals(3706, found.get(0).section_id);
        ArrayList<SearchBody> verse = fts.matchFromFTSVirtual_quran(1, "2：3", db);
        assertEquals(1, verse.size());
        assertEquals(10, verse.get(0).section_id);
        assertTrue(verse.get(0).content.toString().startsWith("他们确信幽玄"));
    }

    @Test
    public void aVerseThatDoesNotExistFindsNothing() {
        // Chapter 2 has fewer than 300 verses, so this well-formed reference gives an empty list,
        // not null.
        assertTrue(fts.matchFromFTSVirtual_quran(1, "2:300", db).isEmpty());
    }
}
