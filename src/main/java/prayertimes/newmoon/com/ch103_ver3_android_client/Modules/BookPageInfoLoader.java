/*
 * Reads page, section and chapter metadata from the main SQLite database, opening a connection at
 * the start of each query method and closing it before returning. Page lookups use the pages
 * table, whose rows hold a part number and an inclusive range of section ids. getChapterNames
 * walks that range in the sections table and maps each section to a chapter name from a JSON asset
 * chosen by the user's translation setting. All methods share the single db field, so exeQSL only
 * works between openDB and closeDB.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BookPageInfoLoader {

    private Context context;
    /**
     * Assigned by openDB and closed by closeDB; it is null until the first openDB call.
     */
    private SQLiteDatabase db;

    public BookPageInfoLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns the part_number of the matching page row, or 0 when no row matches; LIMIT 1 means
     * the loop reads at most one row.
     */
    public int getBookPageVolume(int pageNumber) {
        openDB();

        int partNumber = 0;
        String sql = "SELECT * FROM pages WHERE page_number = ? LIMIT 1";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(pageNumber)});

        while (c.moveToNext()) {
            partNumber = c.getInt(c.getColumnIndex("part_number"));
        }

        if (c != null) {
            c.close();
        }

        closeDB();
        return partNumber;
    }

    /**
     * Returns "chapter_names", one name per section in section_id order (repeated when several
     * sections share a chapter), and "section_id_chapter_name_info", mapping each section id to
     * its chapter name. A section whose chapter index fails in the JSON is left out of both.
     */
    public Map<String, Object> getChapterNames(int pageNumber) {
        Map<String, Object> resultData = new HashMap<>();
        List chapterNames = new ArrayList();
        Map sectionIdChapterNames = new HashMap<>();

        openDB();

        // If the page is not found, both ids stay 0, so the section query below only matches a
        // section with id 0.
        int fromSectionId = 0;
        int toSectionId = 0;
        String sql = "SELECT * FROM pages WHERE page_number = ? LIMIT 1";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(pageNumber)});

        while (c.moveToNext()) {
            fromSectionId = c.getInt(c.getColumnIndex("from_section_id"));
            toSectionId = c.getInt(c.getColumnIndex("to_section_id"));
        }

        if (c != null) {
            c.close();
        }

        // Insertion order follows ORDER BY section_id, so the names are iterated and listed in
        // section order.
        LinkedHashMap sectionIdToChapterNumber = new LinkedHashMap();

        // Map every section on this page to the chapter it belongs to, in section order
        String sql2 = "SELECT * FROM sections WHERE section_id >= ? AND section_id <= ? ORDER BY section_id";
        Cursor c2 = db.rawQuery(sql2, new String[]{String.valueOf(fromSectionId), String.valueOf(toSectionId)});
        while (c2.moveToNext()) {
            int sectionId = c2.getInt(c2.getColumnIndex("section_id"));
            int chapterNumber = c2.getInt(c2.getColumnIndex("chapter_number"));
            sectionIdToChapterNumber.put(sectionId, chapterNumber);
        }
        if (c2 != null) {
            c2.close();
        }

        // The asset name comes from the upper-cased "chapter" postfix; a postfix of "en" would
        // give jsons/ChapterNamesEN.json.
        String chapterNamesFilename = "ChapterNames" + UserSettings.getSuitableChapterAndSectionTranslationPostfixName(context).get("chapter").toUpperCase() + ".json";
        JSONArray chapterNamesArr = null;
        try {
            String json = BundleAccessFileHelper.loadStringFromAsset(context, "jsons/" + chapterNamesFilename);
            chapterNamesArr = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the asset fails to parse, both result collections are returned empty.
        if (chapterNamesArr != null) {
            for (Object obj : sectionIdToChapterNumber.entrySet()) {
                Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>) obj;
                int sectionId = entry.getKey();
                // chapter numbers are 1-based, the JSON array is 0-based
                int chapterIndex = entry.getValue() - 1;
                String chapterName = null;
                try {
                    // A chapter number of 0 gives index -1, so getString throws, the exception is
                    // caught below, and that section is skipped.
                    chapterName = chapterNamesArr.getString(chapterIndex);
                    sectionIdChapterNames.put(sectionId, chapterName);
                    chapterNames.add(chapterName);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        }

        resultData.put("chapter_names", chapterNames);
        resultData.put("section_id_chapter_name_info", sectionIdChapterNames);

        closeDB();
        return resultData;
    }


    /**
     * Returns the page whose inclusive section range contains the section with this chapter and
     * section number, or 0 when the query returns no rows; if several rows match, the last one
     * read wins.
     */
    public int getPageNumber(int chapterNumber, int sectionNumber) {
        openDB();

        int pageNumber = 0;

        // Find the page whose section range contains the given section
        String sql = "SELECT * FROM ((SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? ORDER BY section_id) AS a LEFT JOIN (SELECT * FROM pages) AS b ON a.section_id >= b.from_section_id AND a.section_id <= b.to_section_id)";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)});
        while (c.moveToNext()) {
            pageNumber = c.getInt(c.getColumnIndex("page_number"));
        }
        if (c != null) {
            c.close();
        }


        closeDB();
        return pageNumber;
    }

    /**
     * Collects the text column of every row in chapters_zhhans_1, in whatever order SQLite returns
     * them, since the query has no ORDER BY.
     */
    public List getAllQuranChapterName() {
        List chapterNames = new ArrayList();
        openDB();
        String SQL = "SELECT * FROM chapters_zhhans_1";
        Cursor c = db.rawQuery(SQL,
                null);
        while (c.moveToNext()) {
            chapterNames.add(c.getString(c.getColumnIndex("text")));
        }
        if (c != null) {
            c.close();
        }

        closeDB();

        return chapterNames;
    }

    /**
     * Builds one single-entry map holding the id column for each section row whose chapter_number
     * equals the argument, in section_id order.
     */
    public List<Map<String, Object>> getQuranBody(int pageNumber) {
        List<Map<String, Object>> quranBody = new ArrayList<>();

        openDB();
        String SQL = "SELECT * FROM sections where chapter_number= "
                + String.valueOf(pageNumber) + " ORDER BY section_id";
        Cursor c = db.rawQuery(SQL,
                null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            Map<String, Object> thisQuranData = new HashMap<>();
            thisQuranData.put("id", id);
            quranBody.add(thisQuranData);
        }
        if (c != null) {
            c.close();
        }

        closeDB();

        return quranBody;
    }

    /**
     * Each call assigns a new read-write connection to db, so it must be paired with closeDB.
     */
    public void openDB() {
        db = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(context), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Runs the statement on the currently open db, so openDB must come first; SQLite errors are
     * only logged at debug level, and callers get no sign of failure.
     */
    public void exeQSL(String SQL) {
        try {
            db.execSQL(SQL);
        } catch (SQLiteException sqLiteException) {
            Log.d("exe sql error", String.valueOf(sqLiteException));
        }
    }

    /**
     * db still holds the closed connection afterwards, so any later query needs openDB again.
     */
    public void closeDB() {
        db.close();
    }
}
