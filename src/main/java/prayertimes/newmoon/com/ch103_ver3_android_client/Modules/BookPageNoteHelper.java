/*
 * Stores, edits, lists and removes per-section notes in a user SQLite database, and reads section
 * and page lookups from a separate main database. Each note operation opens the handles it needs,
 * runs its queries and closes them before returning. A note is keyed by its chapter and section
 * number pair. Saving updates the row for that pair, or inserts one with a section id and page
 * number resolved from the main database's sections and pages tables. Readers return notes as maps
 * keyed by column name, with the stored date parsed back into a Date. The single-note and
 * empty-note readers also add section text from a translation table that user settings choose.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookPageNoteHelper {
    /**
     * Used to resolve both database paths and to read the user's translation setting.
     */
    private Context context;
    // SQLite
    private SQLiteDatabase mainDB;
    /**
     * Both handles are reassigned by their open methods, so every open must be paired with the
     * matching close before the next open.
     */
    private SQLiteDatabase userDB;

    public BookPageNoteHelper(Context context) {
        this.context = context;
    }

    /**
     * Whitespace-only or null notes return before any database is opened. Otherwise the pair's
     * existing note is overwritten, or a new note is created.
     */
    public void saveNote(int chapterNumber,  int sectionNumber, String note) {
        // check input
        if (note == null || note.trim().length() == 0)
            return;

        // The timestamp is stored as text in the DateHelper format, which getNotes and getNote
        // parse back with the matching DateHelper method.
        String dateString = DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(new Date());

        // The main database is opened up front because the insert path needs it to resolve the
        // section id and the page number.
        openMainDB();
        openUserDB();

        // Check if a note on this chapter section exist already
        int existNoteId = 0;
        String existingNoteSearchSql = "SELECT * FROM notes WHERE chapter_number = ? AND section_number = ?";
        Cursor existingNoteSearchCursor = userDB.rawQuery(existingNoteSearchSql, new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)});
        // If several rows share the pair, the loop keeps the id of the last one, so only that row
        // is updated. With no rows the id stays 0 and the insert path runs.
        while (existingNoteSearchCursor.moveToNext()) {
            existNoteId = existingNoteSearchCursor.getInt(existingNoteSearchCursor.getColumnIndex("id"));
        }
        if (existingNoteSearchCursor != null)
            existingNoteSearchCursor.close();

        if (existNoteId > 0) {
            // Edit existed note
            String updateSql = "UPDATE notes SET note = ?, date = ? WHERE id = ?";
            userDB.execSQL(updateSql, new String[]{note, dateString, String.valueOf(existNoteId)});
        }
        else {
            // Save new note
            // Search for page number in main db
            int current_section_id = 0;
            // Turns the chapter and section pair into the main database's section_id. If no row
            // matches, it stays 0 and the page search below runs with 0.
            String searchCurrentPageIdSql = "SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1";
            Cursor current_section_id_cursor = mainDB.rawQuery(searchCurrentPageIdSql, new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)});
            while(current_section_id_cursor.moveToNext()) {
                current_section_id = current_section_id_cursor.getInt(current_section_id_cursor.getColumnIndex("section_id"));
            }
            if (current_section_id_cursor != null)
                current_section_id_cursor.close();

            int pageNumber = 0;
            // Finds the page whose section range contains the section. For example, section_id 57
            // matches a page with from_section_id 50 and to_section_id 60. pageNumber stays 0 when
            // no page covers it.
            String searchpageNumberIdSql = "SELECT * FROM pages WHERE from_section_id <= ? AND to_section_id >= ? LIMIT 1";
            Cursor page_number_cursor = mainDB.rawQuery(searchpageNumberIdSql, new String[]{String.valueOf(current_section_id), String.valueOf(current_section_id)});
            while(page_number_cursor.moveToNext()) {
                pageNumber = page_number_cursor.getInt(page_number_cursor.getColumnIndex("page_number"));
            }
            if (page_number_cursor != null)
                page_number_cursor.close();

            // Create note
            String saveSql = "INSERT INTO notes (chapter_number, section_number, section_id, page_number, note, date) VALUES (?, ?, ?, ?, ?, ?)";
            // All values are bound as strings. The section id and page number are only written
            // here, so later updates keep the values from creation.
            userDB.execSQL(saveSql, new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber), String.valueOf(current_section_id), String.valueOf(pageNumber), note, dateString});
        }

        closeUserDB();
        closeMainDB();
    }

    /**
     * Non-positive numbers are ignored. Every row matching the pair is deleted, so duplicates go
     * together.
     */
    public void removeNote(int chapterNumber, int sectionNumber) {
        if (chapterNumber <= 0 || sectionNumber <= 0) {
            return;
        }

        openUserDB();

        // Remove note
        String removeSql = "DELETE FROM notes WHERE chapter_number = ? AND section_number = ?";
        userDB.execSQL(removeSql, new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)});

        closeUserDB();
    }

    /**
     * Sorts either by chapter then section, or by the stored date text, which is text order. The
     * list is empty when no notes exist.
     */
    public List<Map<String, Object>> getNotes(boolean sortByChapter) {
        List<Map<String, Object>> returnList = new ArrayList<>();

        openUserDB();

        // Create sql
        String sql = "SELECT * FROM notes ORDER BY ";
        // Only these fixed column names are appended to the ORDER BY clause.
        if (sortByChapter) {
            sql += "chapter_number, section_number";
        }
        else {
            sql += "date";
        }

        Cursor cursor = userDB.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            int chapter_number = cursor.getInt(cursor.getColumnIndex("chapter_number"));
            int section_number = cursor.getInt(cursor.getColumnIndex("section_number"));
            int section_id = cursor.getInt(cursor.getColumnIndex("section_id"));
            int page_number = cursor.getInt(cursor.getColumnIndex("page_number"));
            String note = cursor.getString(cursor.getColumnIndex("note"));
            String dateStringMMddTHHmmssZZZZZ = cursor.getString(cursor.getColumnIndex("date"));
            // The result for a malformed stored date depends on DateHelper and is put in the map
            // as returned.
            Date date = DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(dateStringMMddTHHmmssZZZZZ);

            Map<String, Object> currentNoteInfo = new HashMap<>();
            currentNoteInfo.put("id", id);
            currentNoteInfo.put("chapter_number", chapter_number);
            currentNoteInfo.put("section_number", section_number);
            currentNoteInfo.put("section_id", section_id);
            currentNoteInfo.put("page_number", page_number);
            currentNoteInfo.put("note", note);
            currentNoteInfo.put("date", date);

            returnList.add(currentNoteInfo);
        }

        if (cursor != null)
            cursor.close();

        closeUserDB();

        return returnList;
    }

    /**
     * Returns null when the pair has no note. Otherwise the map echoes the arguments as
     * chapter_number and section_number, and gains a text entry only if the translation table has
     * a row for the note's section_id.
     */
    public Map<String, Object> getNote(int chapterNumber, int sectionNumber) {
        openUserDB();

        // Create sql
        String sql = "SELECT * FROM notes WHERE chapter_number = ? AND section_number = ? LIMIT 1";

        // Get existing note
        Map<String, Object> returnMap = null;
        int section_id = 0;
        Cursor cursor = userDB.rawQuery(sql, new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)});
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            section_id = cursor.getInt(cursor.getColumnIndex("section_id"));
            int page_number = cursor.getInt(cursor.getColumnIndex("page_number"));
            String note = cursor.getString(cursor.getColumnIndex("note"));
            String dateStringMMddTHHmmssZZZZZ = cursor.getString(cursor.getColumnIndex("date"));
            Date date = DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(dateStringMMddTHHmmssZZZZZ);

            returnMap = new HashMap<>();
            returnMap.put("id", id);
            returnMap.put("chapter_number", chapterNumber);
            returnMap.put("section_number", sectionNumber);
            returnMap.put("section_id", section_id);
            returnMap.put("page_number", page_number);
            returnMap.put("note", note);
            returnMap.put("date", date);
        }
        if (cursor != null)
            cursor.close();

        // The user database is closed before the main one is opened, so here only one handle is
        // open at a time.
        closeUserDB();

        // Create a more complete map
        if (returnMap != null) {
            // Get suitable table
            String suitableSectionTranslationPostfixName = UserSettings.getSuitableChapterAndSectionTranslationPostfixName(context).get("section");
            // The settings postfix is lowercased into a table name, for example XY gives
            // sections_xy.
            String sectionTableName = "sections_" + suitableSectionTranslationPostfixName.toLowerCase();

            openMainDB();
            // Create sql
            sql = "SELECT * FROM " + sectionTableName + " WHERE section_id = ? LIMIT 1";
            cursor = mainDB.rawQuery(sql, new String[]{String.valueOf(section_id)});
            while (cursor.moveToNext()) {
                String text = cursor.getString(cursor.getColumnIndex("text"));

                returnMap.put("text", text);
            }
            if (cursor != null)
                cursor.close();
            closeMainDB();
        }

        return returnMap;
    }

    /**
     * Builds a note-less map for a section, holding only text, chapter_number and section_number.
     * Returns null when the translation table has no row for the resolved section_id.
     */
    public Map<String, Object> getEmptyNote(int chapterNumber, int sectionNumber) {
        // Get suitable table
        String suitableSectionTranslationPostfixName = UserSettings.getSuitableChapterAndSectionTranslationPostfixName(context).get("section");
        String sectionTableName = "sections_" + suitableSectionTranslationPostfixName.toLowerCase();

        openMainDB();

        // Get section_id
        Cursor sectionIdCursor = mainDB.rawQuery("SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1", new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)});
        // Stays 0 when the main sections table has no row for the pair, and the text search then
        // looks up section_id 0.
        int section_id = 0;
        while (sectionIdCursor.moveToNext()) {
            section_id = sectionIdCursor.getInt(sectionIdCursor.getColumnIndex("section_id"));
        }
        if (sectionIdCursor != null)
            sectionIdCursor.close();

        // Get the section text
        String sql = "SELECT * FROM " + sectionTableName + " WHERE section_id = ? LIMIT 1";
        Cursor cursor = mainDB.rawQuery(sql, new String[]{String.valueOf(section_id)});
        Map<String, Object> returnMap = null;
        while (cursor.moveToNext()) {
            String text = cursor.getString(cursor.getColumnIndex("text"));

            returnMap = new HashMap<>();
            returnMap.put("text", text);
            returnMap.put("chapter_number", chapterNumber);
            returnMap.put("section_number", sectionNumber);
        }
        if (cursor != null)
            cursor.close();

        closeMainDB();

        return returnMap;
    }

    /**
     * Opens read-write on every call and replaces the field with the new handle.
     */
    public void openMainDB() {
        // Get param
        String databasePath = UserConfigurations.MainDatabasePath(context);

        mainDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Logs the failure and rethrows it, so callers still see the exception.
     */
    public void exeMainDBQSL(String sql) {
        try {
            mainDB.execSQL(sql);
        }
        catch (SQLiteException e) {
            Log.d("exe sql error", String.valueOf(e));
            throw e;
        }
    }

    public void closeMainDB() {
        mainDB.close();
    }

    public void openUserDB() {
        // Get param
        String databasePath = UserConfigurations.UserDatabasePath(context);

        userDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Logs and swallows the failure, so the caller cannot tell that the statement did not run.
     */
    public void exeUserDBQSL(String sql) {
        try {
            userDB.execSQL(sql);
        }
        catch (SQLiteException e) {
            Log.d("exe sql error", String.valueOf(e));
        }
    }

    public void closeUserDB() {
        userDB.close();
    }
}
