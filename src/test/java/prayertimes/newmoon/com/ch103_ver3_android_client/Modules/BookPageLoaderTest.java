/*
 * Reads pages of the book through BookPageLoader and its sibling loaders against the app's data.
 * The tests check page contents, turning and finding pages, the choice of translation by locale
 * and saved setting, and how verse and word links map back to numbers. Each entry of a page is a
 * map: a title entry comes first, then one entry per verse.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Reading a page: its verses, titles, translation, turning and finding pages, and the verse links. */
@RunWith(RobolectricTestRunner.class)
public class BookPageLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pageOneHoldsTheOpeningChapterInArabicPhoneticAndTranslation() {
        List<Map<String, Object>> page = new BookPageLoader(context).getCurrentPageHtmls();
        // Eight entries are the title plus the seven verses of the opening chapter, so the entry
        // at index k holds verse 1:k, as the link at index 2 shows.
        assertEquals(8, page.size());
        assertEquals("title", page.get(0).get("type"));
        assertEquals("Al-Fatihah", page.get(0).get("chapter_name"));
        assertEquals("Mecca", page.get(0).get("come_to_the_world_place"));
        String html = (String) page.get(2).get("section_html");
        assertTrue(html.contains("href=\"http://www.bookreader.example/1:2\""));
        // The Arabic word comes from the same entry's words array rather than being written out,
        // and the phonetic and translated parts are checked alongside it.
        String arabicWord = ((org.json.JSONArray) page.get(2).get("words")).optString(1);
        assertTrue(html.contains(arabicWord) && html.contains("lillahi") && html.contains("of the worlds"));
        assertTrue(html.contains("[All] praise is [due] to Allah, Lord of the worlds"));
        assertEquals(1, new BookPageInfoLoader(context).getBookPageVolume(1));
    }

    @Test
    public void pagesTurnWithinTheBookAndVersesFindTheirPage() {
        BookPageLoader loader = new BookPageLoader(context);
        // There is nothing before page 1: null comes back and the page number stays at 1.
        assertNull(loader.loadPreviousPage());
        assertEquals(1, loader.currentPageNumber);
        List<Map<String, Object>> next = loader.loadNextPage();
        assertEquals(2, loader.currentPageNumber);
        assertEquals("Medina", next.get(0).get("come_to_the_world_place"));
        assertEquals(6, next.size());
        // The field is set directly to 604, the last page, so turning forward returns null.
        loader.currentPageNumber = 604;
        assertNull(loader.loadNextPage());
        // findPages and findPage map a chapter and verse to a page: 2:3 is on page 2, 3:1 on page
        // 50, and chapter 0 yields 0.
        assertEquals(2, loader.findPages(2, 3));
        assertEquals(50, loader.findPage(3, 1));
        assertEquals(0, loader.findPages(0, 1));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aChosenTranslationBringsItsTextAndTheChapterNamesOfItsLanguage() {
        assertEquals("zh", UserSettings.getSuitableChapterAndSectionTranslationPostfixName(context).get("chapter"));
        UserSettings.saveBookSectionTranslationTablePostfixName(context, "en_1");
        Map<String, String> names = UserSettings.getSuitableChapterAndSectionTranslationPostfixName(context);
        assertEquals("en_1", names.get("section"));
        // The chapter language follows the saved translation: en_1 brings English chapter names
        // even on a Chinese device.
        assertEquals("en", names.get("chapter"));
        List<Map<String, Object>> page = new BookPageLoader(context).getPageHtmls(1);
        assertEquals("Al-Fatihah", page.get(0).get("chapter_name"));
        assertEquals("Sovereign of the Day of Recompense", page.get(4).get("translation_text"));

        UserSettings.saveBookSectionTranslationTablePostfixName(context, "zhhans_1");
        page = new BookPageLoader(context).getPageHtmls(1);
        assertEquals("开端章", page.get(0).get("chapter_name"));
        assertEquals("麦加", page.get(0).get("come_to_the_world_place"));
        assertEquals("奉至仁至慈的安拉之名", page.get(1).get("translation_text"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void aTraditionalChineseDeviceGetsTheTraditionalTranslation() {
        Map<String, String> names = UserSettings.getSuitableChapterAndSectionTranslationPostfixName(context);
        assertEquals("tw", names.get("chapter"));
        assertEquals("zhhant_1", names.get("section"));
    }

    @Test
    public void theFirstVisibleVerseLinkOfAPageIsReadBackAsItsChapterAndVerse() {
        // Page 2 holds the title and verses 2:1 to 2:5, so entry 5 is verse 2:5.
        String html = (String) new BookPageLoader(context).getPageHtmls(2).get(5).get("section_html");
        int start = html.indexOf("<a ");
        // Cuts from the first opening a tag to its first closing font tag and closes both, giving
        // a self-contained link tag of the form setFirstVisibleATag receives.
        String aTag = html.substring(start, html.indexOf("</font>", start)) + "</font></a>";
        final int[] got = new int[2];
        AttachedStringJavaScriptInterface js = new AttachedStringJavaScriptInterface();
        js.wDelegate = new AttachedStringJavaScriptInterfaceDelegate() {
            @Override
            public void attachedStringWebViewDidStopScrollingAtAyat(int chapterNumber, int sectionNumber) {
                got[0] = chapterNumber;
                got[1] = sectionNumber;
            }
        };
        // The chapter and verse reach the delegate before this call returns, so got is filled when
        // the asserts run.
        js.setFirstVisibleATag(aTag);
        assertEquals(2, got[0]);
        assertEquals(5, got[1]);
    }

    @Test
    public void wordLinksOfAVerseCarryTheWordIndex() {
        Map<String, Object> paragraph = new BookParagraphLoader(context).getParagraph(1, 2, 2);
        // Word links are numbered by index in the verse's words array; the same link is the key of
        // that word's entry in the info map.
        assertTrue(((String) paragraph.get("html")).contains("<a href=http://www.wordbook.example/3>"));
        Map<String, Object> word = (Map<String, Object>) ((Map<String, Object>) paragraph.get("info")).get("http://www.wordbook.example/3");
        assertEquals(new BookStudyTestLoader(context, 1, 2).words.optString(3), word.get("text"));
        assertEquals("of the worlds", word.get("translation_text"));
        // The audio name numbers words from one: index 3 in chapter 1 verse 2 gives 001_002_004.
        assertEquals("001_002_004.mp3", word.get("audio_name"));
        // a verse without glosses: its words and translation alone
        assertTrue(((String) new BookParagraphLoader(context).getParagraph(36, 2, 3707).get("html")).contains("By the wise Qur'an"));
    }
}
