/*
 * Builds display data for one numbered page of a book kept in a SQLite database. A row in pages
 * gives a range of section ids. Each section in that range becomes a map holding its text, its
 * parsed word arrays, its translations and an assembled HTML fragment, and a chapter title map is
 * placed before any section whose number is 1. currentPageNumber is shared state: the navigation
 * methods read it and move it only within minPageNumber..maxPageNumber. Each query method calls
 * openDB before its queries and closeDB after them, and the private builders style their markup
 * from the font, color and height fields.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BookPageLoader {
    /**
     * These are HTML font sizes on the legacy 1..7 scale of the font element. This one applies to
     * each original word, and attachFontSize applies to the latin and word-translation rows.
     */
    private int originalFontSize = 4;
    private int attachFontSize = 2;
    private String originalFontColor = "#000000";
    private String attachFontColor = "#888888";
    /**
     * Color of the third row (the per-word translation), which only the five-argument builder
     * emits.
     */
    private String attachFontColor2 = "#888888";
    private String lineHeight = "70px";

    /**
     * Height of each word block in the five-argument builder, taller than lineHeight because that
     * block stacks three rows instead of two.
     */
    private String wordByWordLineHeight = "100px";
    private String arabicLineHeight = "40px";
    private String attachedString_1_LineHeight = "30px";
    private String attachedString_2_LineHeight = "30px";

    private int translationFontSize = 4;
    private String translationFontColor = "#876425";
    private String translationLineHeight = "50px";

    private int sectionNumberFontSize = 3;
    private String sectionNumberFontColor = "#888888";
    private String sectionNumberLineHeight = "20px";

    private int chapterFontSize = 5;
    private String chapterFontColor = "#000000";
    private String chapterLineHeight = "70px";

    private int comeToTheWorldFontSize = 3;
    private String comeToTheWorldFontColor = "#888888";
    private String comeToTheWorldLineHeight = "20px";

    /**
     * Replaced on every openDB call and used by every query. It is only valid between an openDB
     * call and the matching closeDB call.
     */
    private SQLiteDatabase db;

    private Context context;

    public BookPageLoader(Context context)
    {
        this.context = context;
    }

    /* Operations */

    public int currentPageNumber = 1;
    /**
     * Navigation bounds. The move methods refuse to step outside them and leave currentPageNumber
     * unchanged when they refuse.
     */
    public int minPageNumber = 1;
    public int maxPageNumber = 604;

    /**
     * Returns null without touching the database when currentPageNumber is out of range.
     */
    public List<Map<String, Object>> getCurrentPageHtmls()
    {
        if (currentPageNumber < minPageNumber || currentPageNumber > maxPageNumber) return null;
        return getPageHtmls(currentPageNumber);
    }

    /**
     * The target page is checked before currentPageNumber changes. For example, at page 1 this
     * returns null and the page stays 1.
     */
    public List<Map<String, Object>> loadPreviousPage() {
        int previousPageNumber = currentPageNumber - 1;
        if (previousPageNumber < minPageNumber) return null;
        currentPageNumber = previousPageNumber;
        return getPageHtmls(currentPageNumber);
    }
    /**
     * Mirrors loadPreviousPage: at maxPageNumber it returns null and currentPageNumber is left
     * unchanged.
     */
    public List<Map<String, Object>> loadNextPage() {
        int nextPageNumber = currentPageNumber + 1;
        if (nextPageNumber > maxPageNumber) return null;
        currentPageNumber = nextPageNumber;
        return getPageHtmls(currentPageNumber);
    }

    /**
     * Returns the page's items in section_id order. A section numbered 1 contributes a "title" map
     * followed by its section map, and every other section contributes only its section map. The
     * method does not read or change currentPageNumber.
     */
    public List<Map<String, Object>> getPageHtmls(int pageNumber)
    {
        openDB();

        // LIMIT 1 means the loop runs at most once. If no row matches, fromSectionId and
        // toSectionId stay 0 and the section query below searches ids 0..0.
        Cursor cursor = db.rawQuery("SELECT * FROM pages WHERE page_number = ? Limit 1", new String[]{String.valueOf(pageNumber)});

        int fromSectionId = 0;
        int toSectionId = 0;
        int pNumber = 0;
        while(cursor.moveToNext()) {
            fromSectionId = cursor.getInt(cursor.getColumnIndex("from_section_id"));
            toSectionId = cursor.getInt(cursor.getColumnIndex("to_section_id"));
            pNumber = cursor.getInt(cursor.getColumnIndex("part_number"));
        }
        if (cursor != null) {
            cursor.close();
        }

        // The map's "chapter" postfix is upper-cased into an asset file name and its "section"
        // postfix is lower-cased into a table name. For example, "en_1" gives
        // ChapterNamesEN_1.json and sections_en_1.
        Map<String, String> map = UserSettings.getSuitableChapterAndSectionTranslationPostfixName(this.context);

        String currentChapterTranslationPostfixName = map.get("chapter");
        String currentSectionTranslationPostfixName = map.get("section");

        String suitableChapterNameJsonPathForCurrentSettings = "ChapterNames" + currentChapterTranslationPostfixName.toUpperCase() + ".json";
        String currentSectionTranslationTableName = "sections_" + currentSectionTranslationPostfixName.toLowerCase();

        /* Load and parse the chapter names */
        JSONArray chapterNameJsonArray = null;
        // If the asset fails to parse, chapterNameJsonArray stays null and the page gets no title
        // maps, but its sections are still built.
        try {
            String jsonString = BundleAccessFileHelper.loadStringFromAsset(this.context, "jsons/" + suitableChapterNameJsonPathForCurrentSettings);
            chapterNameJsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        List<Map<String, Object>> html_array = new ArrayList<>();

        // Both bounds are inclusive, so the first and last section of the page are included.
        Cursor sectionCursor = db.rawQuery("SELECT * FROM sections WHERE section_id >= ? AND section_id <= ?", new String[]{String.valueOf(fromSectionId), String.valueOf(toSectionId)});

        while(sectionCursor.moveToNext()) {
            Integer id = sectionCursor.getInt(sectionCursor.getColumnIndex("id"));
            Integer chapterNumber = sectionCursor.getInt(sectionCursor.getColumnIndex("chapter_number"));
            Integer sectionNumber = sectionCursor.getInt(sectionCursor.getColumnIndex("section_number"));
            Integer sectionId = sectionCursor.getInt(sectionCursor.getColumnIndex("section_id"));
            String text = sectionCursor.getString(sectionCursor.getColumnIndex("text"));

            // A parse failure here and in the next two blocks leaves that array null. The key is
            // then omitted from map1, and the builder returns an empty string when words or
            // latin_phonetic is null.
            String wordsString = sectionCursor.getString(sectionCursor.getColumnIndex("words"));
            JSONArray wordsJsonArray = null;
            try {
                wordsJsonArray = new JSONArray(wordsString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String soundsString = sectionCursor.getString(sectionCursor.getColumnIndex("sounds"));
            JSONArray soundsJsonArray = null;
            try {
                soundsJsonArray = new JSONArray(soundsString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String latinPhoneticString = sectionCursor.getString(sectionCursor.getColumnIndex("latin_phonetic"));
            JSONArray latinPhoneticJsonArray = null;
            try {
                latinPhoneticJsonArray = new JSONArray(latinPhoneticString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Map<String, Object> map1 = new HashMap<>();
            map1.put("id", id);
            map1.put("chapter_number", chapterNumber);
            map1.put("section_number", sectionNumber);
            map1.put("section_id", sectionId);
            map1.put("text", text);
            if (wordsJsonArray != null) {
                map1.put("words", wordsJsonArray);
            }
            if (soundsJsonArray != null) {
                map1.put("sounds", soundsJsonArray);
            }
            if (latinPhoneticJsonArray != null) {
                map1.put("latin_phonetic", latinPhoneticJsonArray);
            }
            // Every section takes the part_number of the page row, because pNumber was read once
            // above.
            map1.put("part_number", pNumber);

            /* Query of word by word translation from db */
            JSONArray translationWordsJsonArray = null;
            // This is a substring test on the section postfix, and the word-by-word text is always
            // read from the en_1 table whatever the rest of the postfix is.
            if (currentSectionTranslationPostfixName.contains("en")) {
                Cursor wordTranslationCursor = db.rawQuery("SELECT * FROM section_translation_word_by_word_en_1 WHERE section_id = ?", new String[]{sectionId.toString()});
                // If several rows match, each successful parse overwrites both the local array and
                // the map entry, so the last row wins.
                while (wordTranslationCursor.moveToNext()) {
                    String stringValue = wordTranslationCursor.getString(wordTranslationCursor.getColumnIndex("translation_words"));
                    try {
                        translationWordsJsonArray = new JSONArray(stringValue);
                        map1.put("translation_words", translationWordsJsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (wordTranslationCursor != null) {
                    wordTranslationCursor.close();
                }
            }


            map1.put("type", "ayat");
            // 获得当前section的翻译文本内容
            String sectionTranslationQueryString = "SELECT * FROM " + currentSectionTranslationTableName + " WHERE section_id = ?";
            Cursor textTranslationCursor = db.rawQuery(sectionTranslationQueryString, new String[] {sectionId.toString()});
            // 把资料库中对应的翻译文本内容放到map中
            String tempText = "";
            // tempText stays "" when the translation table has no row for this section. The
            // builder then takes its branch without a translation.
            while(textTranslationCursor.moveToNext()) {
                tempText = textTranslationCursor.getString(textTranslationCursor.getColumnIndex("text"));
                map1.put("translation_text", tempText);
            }
            if (textTranslationCursor != null) {
                textTranslationCursor.close();
            }

            /* 组装html */
            String urlString = "http://www.bookreader.example/" + chapterNumber + ":" + sectionNumber;
            // One string serves as both the div id and the link href, with chapter and section
            // joined by a colon.
            String html = getSectionNumberHtml(chapterNumber, sectionNumber, urlString);
            // The five-argument builder, which adds per-word translations, is used only when the
            // word-by-word array was parsed above.
            if (currentSectionTranslationPostfixName.contains("en") && translationWordsJsonArray != null) {
                html += ("<p>" + getAParagraphOfAttachStringHTML(wordsJsonArray, latinPhoneticJsonArray, translationWordsJsonArray, tempText, urlString));
            } else {
                html += ("<p>" + getAParagraphOfAttachStringHTML(wordsJsonArray, latinPhoneticJsonArray, tempText, urlString));
            }

            map1.put("section_html", html);

            // Titles are produced only when a chapter starts on this page, which is detected by
            // section number 1.
            if (sectionNumber == 1 && chapterNameJsonArray != null) {
                /* Read chapter name from JSON */
                try {
                    // Chapters are 1-based and the JSON array is 0-based, so chapter 3 reads
                    // element 2. An out-of-range index throws JSONException, which skips the title
                    // while still adding the section.
                    String chapterName = chapterNameJsonArray.getString(chapterNumber - 1);

                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("type", "title");

                    map2.put("chapter_name", chapterName);
                    map2.put("chapter_number", chapterNumber);
                    map2.put("section_number", sectionNumber);

                    // The language code is the text before the first underscore. For example,
                    // "en_1" gives "en".
                    String[] splits = currentSectionTranslationPostfixName.split("_");
                    String languageCode = splits[0];
                    String placeName = TranslationLanguages.getComeToTheWorldPlaceNameWithChapterNumber(this.context, chapterNumber, languageCode);
                    if (placeName != null) {
                        map2.put("come_to_the_world_place", placeName);
                    }
                    // A null place name still renders an empty styled div, so the layout height
                    // stays the same.
                    html = getChapterNameHtml(chapterName) + "<p>" + getComeToTheWorldHtml(placeName != null ? placeName : "");
                    map2.put("title_html", html);

                    // Adding the title before map1 is added below makes the chapter heading appear
                    // above its first section.
                    html_array.add(map2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            html_array.add(map1);
        }

        if (sectionCursor != null) {
            sectionCursor.close();
        }

        // All cursors are already closed here, so the single connection can be released.
        closeDB();

        return html_array;
    }


    /**
     * True only when a lower page exists, matching the check in loadPreviousPage.
     */
    public boolean hasPreviousPage()
    {
        if (currentPageNumber <= minPageNumber) return false;
        return true;
    }

    /**
     * True only when a higher page exists, matching the check in loadNextPage.
     */
    public boolean hasNextPage()
    {
        if (currentPageNumber >= maxPageNumber) return false;
        return true;
    }


    /**
     * Resolves chapter and section to a section_id, then finds the page whose id range contains
     * it. Returns 0 for zero input, for an unknown section, or when no page covers the id.
     */
    public int findPages(int chapterNumber, int sectionNumber)
    {
        if (chapterNumber == 0 || sectionNumber == 0) return 0;

        openDB();

        Cursor cursor = db.rawQuery("SELECT section_id FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1", new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)});

        int sectionId = 0;
        while(cursor.moveToNext()) {
            sectionId = cursor.getInt(cursor.getColumnIndex("section_id"));
        }
        if (cursor != null) {
            cursor.close();
        }

        // The database is closed before this early return so that no connection stays open.
        if (sectionId == 0) {
            closeDB();
            return 0;
        }

        /* Search */
        Cursor serachCursor = db.rawQuery("SELECT page_number FROM pages WHERE from_section_id <= ? AND to_section_id >= ? LIMIT 1", new String[]{String.valueOf(sectionId), String.valueOf(sectionId)});

        // Stays 0 when no pages row has from_section_id <= id <= to_section_id.
        int pageNumber = 0;
        while(serachCursor.moveToNext()) {
            pageNumber = serachCursor.getInt(serachCursor.getColumnIndex("page_number"));
        }
        if (serachCursor != null) {
            serachCursor.close();
        }

        closeDB();

        return pageNumber;
    }


    /**
     * Does the same lookup as findPages, but in two calls that each open and close the database
     * themselves.
     */
    public int findPage(int chapterNumber, int sectionNumber)
    {
        if (chapterNumber == 0 || sectionNumber == 0) return 0;

        openDB();

        Cursor cursor = db.rawQuery("SELECT section_id FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1", new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)});

        int sectionId = 0;
        while(cursor.moveToNext()) {
            sectionId = cursor.getInt(cursor.getColumnIndex("section_id"));
        }
        if (cursor != null) {
            cursor.close();
        }

        // Closed before delegating, because findPage(int) calls openDB again and would replace db
        // while this connection was still open.
        closeDB();

        // sectionId is 0 when no section matched, and findPage(0) returns 0 without opening the
        // database.
        return findPage(sectionId);
    }

    /**
     * Returns the page whose inclusive section range holds sectionId, or 0 when none does.
     */
    public int findPage(int sectionId)
    {
        if (sectionId == 0) return 0;

        openDB();

        /* Search */
        Cursor serachCursor = db.rawQuery("SELECT page_number FROM pages WHERE from_section_id <= ? AND to_section_id >= ? LIMIT 1", new String[]{String.valueOf(sectionId), String.valueOf(sectionId)});

        int pageNumber = 0;
        while(serachCursor.moveToNext()) {
            pageNumber = serachCursor.getInt(serachCursor.getColumnIndex("page_number"));
        }
        if (serachCursor != null) {
            serachCursor.close();
        }

        closeDB();

        return pageNumber;
    }

    /**
     * Returns null for page 0, for a missing page row, or when the first section lacks positive
     * chapter and section numbers. Otherwise the map has keys chapter_number and section_number.
     */
    public Map<String, Integer> findFirstChapterNumberAndSectionNumberForPage(int pageNumber)
    {
        if (pageNumber == 0) return null;

        openDB();

        Map<String, Integer> map = null;
        int chapterNumber = 0;
        int sectionNumber = 0;

        int sectionId = 0;
        Cursor cursor = db.rawQuery("SELECT from_section_id FROM pages WHERE page_number = ? LIMIT 1", new String[]{String.valueOf(pageNumber)});
        while(cursor.moveToNext()) {
            sectionId = cursor.getInt(cursor.getColumnIndex("from_section_id"));
        }
        // The outer cursor is still open while this inner query runs, and it is closed only after
        // the lookup finishes.
        if (sectionId > 0) {
            Cursor innerCursor = db.rawQuery("SELECT chapter_number, section_number FROM sections WHERE section_id = ?", new String[]{String.valueOf(sectionId)});
            while (innerCursor.moveToNext()) {
                chapterNumber = innerCursor.getInt(innerCursor.getColumnIndex("chapter_number"));
                sectionNumber = innerCursor.getInt(innerCursor.getColumnIndex("section_number"));
            }
            innerCursor.close();
            if (chapterNumber > 0 && sectionNumber > 0) {
                map = new HashMap<>();
                map.put("chapter_number", chapterNumber);
                map.put("section_number", sectionNumber);
            }
        }


        if (cursor != null) {
            cursor.close();
        }

        closeDB();

        return map;
    }


    /* Utils */
    public static String getChapterLocalizedNameWithChapterNumber(Context context, int chapterNumber) {

        // This method is static and needs no instance or database. It reads the same chapter
        // postfix and asset as getPageHtmls and returns null on a parse failure or an out-of-range
        // chapter.
        Map<String, String> map = UserSettings.getSuitableChapterAndSectionTranslationPostfixName(context);

        String currentChapterTranslationPostfixName = map.get("chapter");

        String suitableChapterNameJsonPathForCurrentSettings = "ChapterNames" + currentChapterTranslationPostfixName.toUpperCase() + ".json";

        /* Load and parse the chapter names */
        JSONArray chapterNameJsonArray = null;
        try {
            String jsonString = BundleAccessFileHelper.loadStringFromAsset(context, "jsons/" + suitableChapterNameJsonPathForCurrentSettings);
            chapterNameJsonArray = new JSONArray(jsonString);
            // Guards the index against the array length. For example, with 10 names, chapter 10
            // reads element 9 and chapter 11 returns null.
            if (chapterNameJsonArray.length() > chapterNumber -1) {
                return chapterNameJsonArray.getString(chapterNumber - 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Opens read-write at the configured path. Each call assigns a new connection to db, so calls
     * must be paired with closeDB.
     */
    public void openDB() {
        db = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(this.context), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Requires an earlier openDB call. SQLiteException is logged and swallowed, so the caller gets
     * no signal that the statement failed.
     */
    public void exeQSL(String sql){
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            Log.d("exe sql error", String.valueOf(e));
        }
    }

    /**
     * Closes the connection most recently assigned by openDB.
     */
    public void closeDB() {
        db.close();
    }


    /* Html and format string */

    private String getChapterNameHtml(String chapterName) {
        // Right-aligned in a fixed-height div with hidden overflow, so a long name is clipped
        // rather than wrapped onto extra height.
        return "<div style=\"width:100%; overflow: hidden; text-align: right; height:" + chapterLineHeight + "\"><font size=\"" + chapterFontSize + "\" color=\"" + chapterFontColor +"\">" + chapterName + "</font></div>";
    }

    private String getComeToTheWorldHtml(String place) {
        return "<div style=\"width:100%; overflow: hidden; text-align: right; height:" + comeToTheWorldLineHeight + "\"><font size=\"" + comeToTheWorldFontSize + "\" color=\"" + comeToTheWorldFontColor +"\">" + place + "</font></div>";
    }

    private String getSectionNumberHtml(int chapterNumber, int sectionNumber, String link) {

        // The section is zero-padded to three digits. For example, chapter 2, section 7 gives
        // "2:007".
        String chapterText = String.format("%d:%03d", chapterNumber, sectionNumber);
        return "<div id='"+ link +"' style=\"width:100%; overflow: hidden; text-align: right; height:" + sectionNumberLineHeight + "\"><a href=\"" + link + "\" style=\"text-decoration:none; display: block;\"><font class=\"section_title\" size=\"" + sectionNumberFontSize + "\" color=\"" + sectionNumberFontColor + "\">" + chapterText + "</font></div>";
    }

    /**
     * Returns "" when words or latin_phonetic is null, when their lengths differ, or when link is
     * empty. The caller still prefixes "<p>" in that case.
     */
    private String getAParagraphOfAttachStringHTML(JSONArray words, JSONArray latin_phonetic, String translation_text, String link) {
        // Mode 0 stacks each word above its latin form. Any other value shows the word alone and
        // lays the translation beside the words.
        int quranDisplayMode = UserSettings.getQuranDisplayMode(this.context);

        /* Check */
        if (words == null || latin_phonetic == null || words.length() != latin_phonetic.length() || link == null || link.length() == 0)
            return "";

        List<String> items = new ArrayList<>();

        int len = words.length();
        for (int i = 0; i < len; i++) {
            String word = null;
            String latin = null;
            // If either read fails, the item is still built from whatever was read before the
            // exception.
            try {
                word = words.getString(i);
                latin = latin_phonetic.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String item = "";
            // Each block floats right, so successive words fill the line from right to left.
            if (quranDisplayMode == 0) {
                item = "<div style=\"height:" + lineHeight + "; float: right; text-align: right;\"><div style=\"height:" + arabicLineHeight + "\">&nbsp; <font size=\"" + originalFontSize + "\" color=\"" + originalFontColor + "\">" + word + "</font>&nbsp;</div><div style=\"height:" + attachedString_1_LineHeight + "\">&nbsp; <font size=\"" + attachFontSize + "\" color=\"" + attachFontColor + "\">" + latin + "</font>&nbsp;</div></div>";
            } else {
                item = "<div style=\"height:35px; float: right; text-align: left;\"><font size=\"" + originalFontSize + "\" color=\"" + originalFontColor + "\">" + word + "</font></div>";
            }

            items.add(item);
        }

        // Joined with no separator, because spacing comes from the &nbsp; padding inside each
        // block.
        String wordsConcatStr = TextUtils.join("", items);

        wordsConcatStr = "<div style=\"width:100%; overflow: hidden;\">" + wordsConcatStr + "</div>";

        // The translation is added only when it is non-empty. Mode 0 places it below the words,
        // and other modes put it and the words in two half-width table cells.
        if (translation_text != null && translation_text.length() > 0) {
            if (quranDisplayMode == 0) {
                return "<div><a href=\"" + link + "\" style=\"text-decoration:none; color: inherit; display: block;\">" + wordsConcatStr + "<div style=\"width:100%; overflow: hidden; text-align: right; min-height:" + translationLineHeight + "\"><font size=\"" + translationFontSize + "\" color=\"" + translationFontColor + "\">" + translation_text + "</font></div></a></div><p>";
            } else {
                return "<div><a href=\"" + link +"\" style=\"text-decoration:none; color: inherit; display: block;\"><table   style=\"width:100%;  valign:top\"><tr><div style=\"width:100%; overflow: hidden; text-align: right; min-height:25px\"><td width=\"50%\"><font size=\"" + translationFontSize + "\" color=\"" + translationFontColor + "\">" + translation_text + "</font></td></div><td width=\"50%\">" + wordsConcatStr + "</td></tr></table></a></div><p>";
            }
        } else {
            // With no translation, only the word blocks are wrapped in the link.
            return "<div><a href=\"" + link + "\" style=\"text-decoration:none; color: inherit;\">" + wordsConcatStr + "</a></div><p>";
        }
    }


    /**
     * Same contract as the four-argument builder, with a third per-word row. Only words and
     * latin_phonetic are compared in length, and translation_words is read by index up to
     * words.length().
     */
    private String getAParagraphOfAttachStringHTML(JSONArray words, JSONArray latin_phonetic, JSONArray translation_words, String translation_text, String link) {
        int quranDisplayMode = UserSettings.getQuranDisplayMode(this.context);

        /* Check */
        if (words == null || latin_phonetic == null || words.length() != latin_phonetic.length() ||link == null || link.length() == 0)
            return "";


        List<String> items = new ArrayList<>();

        // The count of words, translation_words and latin_phones should be the same
        int len = words.length();
        for (int i = 0; i < len; i++) {
            String word = null;
            String latin = null;
            String translation_word = null;
            // The reads run in order, so if the translation read fails, word and latin keep their
            // values and only translation_word stays null.
            try {
                word = words.getString(i);
                latin = latin_phonetic.getString(i);
                translation_word = translation_words.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String item = "";
            // Mode 0 stacks word, latin and per-word translation in three rows. Other modes show
            // only the word, still inside a block of wordByWordLineHeight.
            if (quranDisplayMode == 0) {
                item = "<div style=\"height:" + wordByWordLineHeight + "; float: right; text-align: right;\"><div style=\"height:" + arabicLineHeight + "\">&nbsp; <font size=\"" + originalFontSize + "\" color=\"" + originalFontColor + "\">" + word + "</font> &nbsp;</div><div style=\"height:" + attachedString_1_LineHeight + "\">&nbsp; <font size=\"" + attachFontSize + "\" color=\"" + attachFontColor + "\">" + latin + "</font> &nbsp;</div><div style=\"height:" + attachedString_2_LineHeight + "\">&nbsp;<font size=\"" + attachFontSize+"\" color=\"" + attachFontColor2+ "\">" + translation_word + "</font>&nbsp;</div></div>";
            } else {
                item = "<div style=\"height:" + wordByWordLineHeight + "; float: right; text-align: right;\"><div style=\"height:" + arabicLineHeight + "\"><font size=\"" + originalFontSize + "\" color=\"" + originalFontColor + "\">" + word + "</font></div></div>";
            }

            items.add(item);
        }

        // Joined with no separator and wrapped in a full-width div with hidden overflow that
        // contains the floated blocks.
        String wordsConcatStr = TextUtils.join("", items);
        wordsConcatStr = "<div style=\"width:100%; overflow: hidden;\">" + wordsConcatStr + "</div>";

        // Chooses the layout in the same way as the four-argument builder, by mode and by whether
        // the translation text is empty.
        if (translation_text != null && translation_text.length() > 0) {
            if (quranDisplayMode == 0) {
                return "<div><a href=\"" + link + "\" style=\"text-decoration:none; color: inherit; display: block;\">" + wordsConcatStr + "<div style=\"width:100%; overflow: hidden; text-align: right; min-height:" + translationLineHeight + "\"><div><font size=\"" + translationFontSize + "\" color=\"" + translationFontColor + "\">" + translation_text + "</font></div></div></a></div><p>";
            } else {
                return "<div><a href=\"" + link + "\" style=\"text-decoration:none; color: inherit; display: block;\"><table  style=\"width:100%;  valign:top\"><tr><div style=\"width:100%; overflow: hidden; text-align: right; min-height:25px\"><td width=\"50%\"><font size=\"" + translationFontSize + "\" color=\"" + translationFontColor + "\">" + translation_text + "</font></td></div><td width=\"50%\">" + wordsConcatStr + "</td></tr></table></a></div><p>";
            }
        } else {
            return "<div><a href=\"" + link + "\" style=\"text-decoration:none; color: inherit;\">" + wordsConcatStr + "</a></div><p>";
        }
    }
}
