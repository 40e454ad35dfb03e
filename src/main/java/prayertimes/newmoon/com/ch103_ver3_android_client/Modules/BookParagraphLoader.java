/*
 * Builds the HTML and a tap-target lookup for one book section from the main SQLite database.
 * getParagraph opens the database and reads the section's translated text from a table chosen by
 * user settings. When the setting is English, it also reads word-by-word glosses. It then reads
 * the section's words, phonetics and per-word sound names, closes the database and passes these
 * arrays to the getHtml overloads. The HTML is a row of right-floated word boxes, each wrapped in
 * a link whose href is a key into the returned info map. A tapped word can thus be looked up to
 * get its text, phonetic, audio name and gloss. The style fields fix the font sizes, colours and
 * box heights that every fragment uses.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BookParagraphLoader {
    private Context context;
    // SQLite
    private SQLiteDatabase db;

    // Style and design
    private int originalFontSize = 4; // arabic 4
    /**
     * Font size attribute value shared by the phonetic line and the gloss line under each word.
     */
    private int attachFontSize = 2; // arabic 2
    private String  originalFontColor = "#000000"; // black
    private String  attachFontColor = "#888888"; // gray
    /**
     * Colour of the gloss line, kept separate from the phonetic colour although both now hold the
     * same value.
     */
    private String  attachFontColor2 = "#888888"; // gray
    /**
     * Box height for a word without a gloss: the 40px word line plus the 30px phonetic line make
     * 70px.
     */
    private String  lineHeight = "70px";
    /**
     * Box height for a glossed word: 40px plus 30px plus 30px make 100px for the three stacked
     * lines.
     */
    private String  wordByWordLineHeight = "100px";
    private String  arabicLineHeight = "40px";
    private String  attachedString_1_LineHeight = "30px";
    private String  attachedString_2_LineHeight = "30px";
    /**
     * Font size attribute for the whole-section translation block below the words.
     */
    private int     translationFontSize = 4;
    private String  translationFontColor = "#876425";
    private String  translationLineHeight = "50px";

    public BookParagraphLoader(Context context) {
        this.context = context;
    }

    /**
     * sectionID keys the translation tables, while chapterNumber and sectionNumber key the
     * sections table, so callers must pass values that refer to the same section. The returned map
     * has an html entry and an info entry even when no section row is found.
     */
    public Map<String, Object> getParagraph(int chapterNumber, int sectionNumber, int sectionID) {
        // Result Map
        Map<String, Object> returnMap = new HashMap<>();
        // Info Map
        Map<String, Object> infoMap = new HashMap<>();

        openDB();

        // Create suitable translation table name
        String suitableSectionTranslationPostfixName = UserSettings.getSuitableChapterAndSectionTranslationPostfixName(context).get("section");
        String sectionTranslationTableName = "sections_" + suitableSectionTranslationPostfixName.toLowerCase();

        // Set booleans for word by word translation
        boolean isEnglishSectionTranslation = suitableSectionTranslationPostfixName.contains("en");

        // Search word by word translation
        JSONArray wordByWordTranslationTextJSONArray = null;
        if (isEnglishSectionTranslation) {
            // English translation
            // Get word by word translation
            Cursor wordByWordTranslationCursor = db.rawQuery("SELECT * FROM section_translation_word_by_word_en_1 WHERE section_id = ?", new String[]{String.valueOf(sectionID)});
            // The last row wins. If its JSON fails to parse, the earlier array, or null, is kept,
            // and a null value leads to the plain layout.
            while (wordByWordTranslationCursor.moveToNext()) {
                String translation_words = wordByWordTranslationCursor.getString(wordByWordTranslationCursor.getColumnIndex("translation_words"));
                try {
                    wordByWordTranslationTextJSONArray = new JSONArray(translation_words);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (wordByWordTranslationCursor != null)
                wordByWordTranslationCursor.close();
        }


        // Search section translation
        String sectionTranslationTextString = "";
        // Create sql
        String sql = "SELECT * FROM " + sectionTranslationTableName + " WHERE section_id = ? LIMIT 1";
        Cursor sectionTranslationCursor = db.rawQuery(sql, new String[]{String.valueOf(sectionID)});
        // The text stays empty when no translation row exists, which gives an empty translation
        // block.
        while (sectionTranslationCursor.moveToNext()) {
            sectionTranslationTextString = sectionTranslationCursor.getString(sectionTranslationCursor.getColumnIndex("text"));
        }
        if (sectionTranslationCursor != null)
            sectionTranslationCursor.close();


        // Search sentence by sentence
        JSONArray wordsArrayJSONArray = new JSONArray();
        JSONArray sounds;
        String text;
        String parseSentenceMapKey;
        Map<String, Object> parseSentenceMap;

        JSONArray latinPhoneticJSONArray = new JSONArray();

        List<String> hrefList = new ArrayList<>();
        String hrefString;

        // Only the first matching row is read because of LIMIT 1, so the loop body runs at most
        // once.
        Cursor cursor = db.rawQuery("SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1", new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)});
        while (cursor.moveToNext()) {
            text = cursor.getString(cursor.getColumnIndex("text"));

            String words = cursor.getString(cursor.getColumnIndex("words"));
            String latin_phonetic = cursor.getString(cursor.getColumnIndex("latin_phonetic"));
            String sounds_j = cursor.getString(cursor.getColumnIndex("sounds"));

            try {
                wordsArrayJSONArray = new JSONArray(words);
                latinPhoneticJSONArray = new JSONArray(latin_phonetic);
                sounds = new JSONArray(sounds_j);

                // Make sure all total words are match in total length
                if (wordsArrayJSONArray.length() != latinPhoneticJSONArray.length() ||
                        latinPhoneticJSONArray.length() != sounds.length()) {
                    wordsArrayJSONArray = new JSONArray();
                    continue;
                }

                // Process total words
                // Build one info map per word
                for (int i = 0; i < wordsArrayJSONArray.length(); i++) {
                    // Each word's key is the fixed prefix plus its position, so the word at index
                    // 3 gets the prefix followed by 3. Because that key is also the link href, a
                    // tap maps straight back to the entry.
                    parseSentenceMapKey = "http://www.wordbook.example/" + i;

                    // Set word map
                    parseSentenceMap = new HashMap<>();
                    parseSentenceMap.put("type", "word");
                    parseSentenceMap.put("text", wordsArrayJSONArray.getString(i));
                    parseSentenceMap.put("attached_text_1", latinPhoneticJSONArray.getString(i));
                    parseSentenceMap.put("audio_name", sounds.getString(i));
                    // Set translation info if exist
                    if (wordByWordTranslationTextJSONArray != null)
                        parseSentenceMap.put("translation_text", wordByWordTranslationTextJSONArray.getString(i));

                    // Add parse sentence map into big map
                    infoMap.put(parseSentenceMapKey, parseSentenceMap);

                    // Get hrefString and sentenceText
                    hrefString = parseSentenceMapKey;
                    // Add hrefString into list
                    hrefList.add(hrefString);
                }

                // Add a sentence type map for the whole section
                parseSentenceMapKey = "http://www.wordbook.example/";
                parseSentenceMap = new HashMap<>();
                parseSentenceMap.put("type", "sentence");
                parseSentenceMap.put("text", text);
                // The section audio name is the zero-padded chapter and section, for example
                // chapter 2 and section 15 give 002015.mp3.
                parseSentenceMap.put("audio_name", String.format("%03d%03d", chapterNumber, sectionNumber) + ".mp3");
                // Add parse sentence map into big map
                infoMap.put(parseSentenceMapKey, parseSentenceMap);

                // Get href string
                hrefString = "http://www.wordbook.example/" + wordsArrayJSONArray.length();
                // Add href into list
                hrefList.add(hrefString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (cursor != null)
            cursor.close();


        // Everything needed for the HTML is already in memory, so the database can be closed
        // before building it.
        closeDB();

        // Create html
        String html;
        // if has word by word
        if (isEnglishSectionTranslation && wordByWordTranslationTextJSONArray != null) {
            html = getHtml(wordsArrayJSONArray, latinPhoneticJSONArray, wordByWordTranslationTextJSONArray, hrefList, sectionTranslationTextString);
        }
        else {
            // no word by word
            html = getHtml(wordsArrayJSONArray, latinPhoneticJSONArray, hrefList, sectionTranslationTextString);
        }


        // Create a big map for return
        returnMap.put("html", html);
        returnMap.put("info", infoMap);

        return returnMap;
    }

    /**
     * Plain layout: the word row, then a paragraph break, then the translation block.
     */
    private String getHtml(JSONArray wordsArrayJSONArray, JSONArray latinPhoneticJSONArray, List<String> hrefList, String sectionTranslation) {
        String html;

        // Get arabic (word by word) string
        String wordsHtml = getWordsHtml(wordsArrayJSONArray, latinPhoneticJSONArray, hrefList);
        // Get translation string
        String translationHtml = getTranslationStringHtml(sectionTranslation);

        html = wordsHtml + "<p>" + translationHtml;

        return html;
    }

    /**
     * Same layout as the plain overload, except that the word boxes get a third line for the
     * gloss.
     */
    private String getHtml(JSONArray wordsArrayJSONArray, JSONArray latinPhoneticJSONArray, JSONArray wordsTranslationJSONArray, List<String> hrefList, String sectionTranslation) {
        String html;

        // Get arabic (word by word) string
        String wordsHtml = getWordsHtml(
                wordsArrayJSONArray,
                latinPhoneticJSONArray,
                wordsTranslationJSONArray,
                hrefList);
        // Get translation string
        String translationHtml = getTranslationStringHtml(sectionTranslation);

        html = wordsHtml + "<p>" + translationHtml;

        return html;
    }

    /**
     * Words are joined in array order, and the word at position i takes the href at position i.
     * getParagraph adds one href per word, so the list is long enough. A word whose JSON read
     * fails is left out.
     */
    private String getWordsHtml(JSONArray wordsArrayJSONArray, JSONArray latinPhoneticJSONArray, List<String> hrefList) {
        String wordsHtml = "";

        // Loop and process each words
        for (int i = 0; i < wordsArrayJSONArray.length(); i++) {
            try {
                String wordHTML = getWordHtml(
                        wordsArrayJSONArray.getString(i),
                        latinPhoneticJSONArray.getString(i),
                        hrefList.get(i)
                );

                // To add html
                wordsHtml += wordHTML;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The full-width container with hidden overflow holds the floated word boxes so that the
        // translation block starts below them.
        wordsHtml = "<div " +
                "style=\"width:100%; overflow: hidden;\">" +
                wordsHtml +
                "</div>";

        return wordsHtml;
    }

    private String getWordsHtml(JSONArray wordsArrayJSONArray, JSONArray latinPhoneticJSONArray, JSONArray wordsTranslationJSONArray, List<String> hrefList) {
        String wordsHtml = "";

        // Loop and process each words
        for (int i = 0; i < wordsArrayJSONArray.length(); i++) {
            try {
                String wordHTML = getWordHtml(
                        wordsArrayJSONArray.getString(i),
                        latinPhoneticJSONArray.getString(i),
                        wordsTranslationJSONArray.getString(i),
                        hrefList.get(i)
                );

                // To add html
                wordsHtml += wordHTML;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        wordsHtml = "<div " +
                "style=\"width:100%; overflow: hidden;\">" +
                wordsHtml +
                "</div>";

        return wordsHtml;
    }

    /**
     * Each box floats right, so words laid out in array order fill the line from the right edge
     * toward the left. The word text and the phonetic text are inserted into the markup unchanged.
     */
    private String getWordHtml(String wordString, String latinCharString, String hrefString) {
        // Create href element
        String html =
                "<div>" +
                    "<a href=" + hrefString + ">" +
                        "<div style=\"height:" + lineHeight + "; float: right; text-align: right;\">" +
                            "<div style=\"height:" + arabicLineHeight + "\">" +
                                "&nbsp; <font size=\"" + originalFontSize + "\" color=\"" + originalFontColor + "\">" + wordString + "</font>&nbsp;" +
                            "</div>" +
                            "<div style=\"height:" + attachedString_1_LineHeight + "\">" +
                                "&nbsp; <font size=\"" + attachFontSize + "\" color=\"" + attachFontColor + "\">" + latinCharString + "</font>&nbsp;" +
                            "</div>" +
                        "</div>" +
                    "</a>" +
                 "</div>";

        return html;
    }

    /**
     * Three stacked lines, 40px, 30px and 30px, fit the 100px wordByWordLineHeight.
     */
    private String getWordHtml(String wordString, String latinCharString, String translationString, String hrefString) {
        // Create href element
        String html =
                "<div>" +
                    "<a href=" + hrefString + ">" +
                        "<div style=\"height:" + wordByWordLineHeight + "; float: right; text-align: right;\">" +
                            "<div style=\"height:" + arabicLineHeight + "\">" +
                                "&nbsp; <font size=\"" + originalFontSize + "\" color=\"" + originalFontColor + "\">" + wordString + "</font>&nbsp;" +
                            "</div>" +
                            "<div style=\"height:" + attachedString_1_LineHeight + "\">" +
                                "&nbsp; <font size=\"" + attachFontSize + "\" color=\"" + attachFontColor + "\">" + latinCharString + "</font>&nbsp;" +
                            "</div>" +
                            "<div style=\"height:" + attachedString_2_LineHeight + "\">" +
                                "&nbsp;<font size=\"" + attachFontSize + "\" color=\"" + attachFontColor2 + "\">" + translationString + "</font>&nbsp;" +
                            "</div>" +
                        "</div>" +
                    "</a>" +
                "</div>";

        return html;
    }

    /**
     * The translation is right-aligned and inserted unchanged. min-height lets the block grow past
     * 50px for long text.
     */
    private String getTranslationStringHtml(String sectionTranslation) {
        String translationHtml;

        // Create one line of html for the whole section
        translationHtml = "<div " +
                "style=\"width:100%; overflow: hidden; text-align: right; min-height:" + translationLineHeight + "\">" +
                "<div>" +
                    "<font size=\"" + translationFontSize + "\" color=\"" + translationFontColor + "\">" +
                        sectionTranslation +
                    "</font>" +
                "</div>" +
                "</div>";

        return translationHtml;
    }


    /**
     * Opens the main database read-write and replaces the handle. getParagraph pairs each call
     * with closeDB.
     */
    public void openDB() {
        // Get param
        String databasePath = UserConfigurations.MainDatabasePath(context);

        db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Failures are only logged, so the caller cannot tell that the statement did not run.
     */
    public void exeQSL(String sql) {
        try {
            db.execSQL(sql);
        }
        catch (SQLiteException e) {
            Log.d("exe sql error", String.valueOf(e));
        }
    }

    public void closeDB() {
        db.close();
    }
}
