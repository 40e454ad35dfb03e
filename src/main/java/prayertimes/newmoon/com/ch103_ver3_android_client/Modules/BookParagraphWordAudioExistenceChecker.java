/*
 * Answers where a book section's audio lives, whether it has been downloaded, and which page the
 * section is on. A word audio path joins the word audio folder with the sound name at the given
 * position in the section's sounds JSON array from the main database. Whole-section paths are
 * built from the section audio folder, the selected reciter and a zero-padded file name, with no
 * database access. The methods that do query open the database and close it before returning.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Locale;

public class BookParagraphWordAudioExistenceChecker {
    private Context context;
    // SQLite
    private SQLiteDatabase db;

    public BookParagraphWordAudioExistenceChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns false when no section row exists, when the index is past the end of the sounds
     * array, when the JSON fails to parse, or when the file is absent. A negative index makes
     * getString throw, and the catch leaves the result false.
     */
    public boolean checkHasAudio(int chapterNumber, int sectionNumber, int wordIndex) {
        boolean result = false;

        openDB();

        String userWordAudioFolderPath = UserConfigurations.WordAudioFolder(context);

        // Search for each word
        String savedAudioName;
        Cursor cursor = db.rawQuery("SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1", new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)});
        while (cursor.moveToNext()) {
            String sounds_j = cursor.getString(cursor.getColumnIndex("sounds"));

            try {
                JSONArray sounds = new JSONArray(sounds_j);

                // Process
                if (wordIndex < sounds.length()) {
                    savedAudioName = userWordAudioFolderPath + "/" + sounds.getString(wordIndex);

                    // Check file location
                    java.io.File file = new java.io.File(savedAudioName);
                    if (file.exists()) {
                        result = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();

        closeDB();

        return result;
    }

    /**
     * Builds the path without checking that the file exists. It returns null in the same cases
     * where checkHasAudio returns false before the file check.
     */
    public String getAudioPath(int chapterNumber, int sectionNumber, int wordIndex) {
        String path = null;

        openDB();

        String userWordAudioFolderPath = UserConfigurations.WordAudioFolder(context);

        // Search for each word
        String savedAudioName;
        Cursor cursor = db.rawQuery("SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1", new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)});
        while (cursor.moveToNext()) {
            String sounds_j = cursor.getString(cursor.getColumnIndex("sounds"));

            try {
                JSONArray sounds = new JSONArray(sounds_j);

                // Process
                if (wordIndex < sounds.length()) {
                    savedAudioName = userWordAudioFolderPath + "/" + sounds.getString(wordIndex);

                    path = savedAudioName;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (cursor != null)
            cursor.close();

        closeDB();

        return path;
    }

    /**
     * Checks the same path that getWholeSentenceAudioPath builds, using the reciter currently
     * selected in settings.
     */
    public boolean checkHasWholeSentenceAudio(int chapterNumber, int sectionNumber) {
        boolean result = false;

        String userSectionAudioFolderPath = UserConfigurations.SectionAudioFolder(context);

        int bookSelectedReciterIndex = UserSettings.getSelectedBookReciter(context);
        // Locale.US keeps the digits ASCII. Chapter 2, section 15 and reciter 1 give
        // reciter_001/002015.mp3 under the section folder.
        String audioFileName = String.format(Locale.US, "%03d%03d.mp3", chapterNumber, sectionNumber);

        // Do check
        String path = userSectionAudioFolderPath + "/" + String.format(Locale.US, "reciter_%03d", bookSelectedReciterIndex) + "/" + audioFileName;
        java.io.File file = new java.io.File(path);
        if (file.exists()) {
            result = true;
        }

        return result;
    }

    public String getWholeSentenceAudioPath(int chapterNumber, int sectionNumber) {
        String userSectionAudioFolderPath = UserConfigurations.SectionAudioFolder(context);
        int bookSelectedReciterIndex = UserSettings.getSelectedBookReciter(context);
        String audioFileName = String.format(Locale.US, "%03d%03d.mp3", chapterNumber, sectionNumber);
        // Build path
        String path = userSectionAudioFolderPath + "/" + String.format(Locale.US, "reciter_%03d", bookSelectedReciterIndex) + "/" + audioFileName;

        return path;
    }

    /**
     * Uses the same two-step lookup as note saving: chapter and section give the section_id, and
     * the page whose section range contains it gives the page number. The result is 0 when either
     * step finds nothing.
     */
    public int getPageNumber(int chapterNumber, int sectionNumber) {
        int pageNumber = 0;

        openDB();

        int current_section_id = 0;
        String searchCurrentPageIdSql = "SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1";
        Cursor current_section_id_cursor = db.rawQuery(searchCurrentPageIdSql, new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)});
        while(current_section_id_cursor.moveToNext()) {
            current_section_id = current_section_id_cursor.getInt(current_section_id_cursor.getColumnIndex("section_id"));
        }
        if (current_section_id_cursor != null)
            current_section_id_cursor.close();

        Cursor page_number_cursor = db.rawQuery("SELECT * FROM pages WHERE from_section_id <= ? AND to_section_id >= ? LIMIT 1", new String[]{String.valueOf(current_section_id), String.valueOf(current_section_id)});
        while(page_number_cursor.moveToNext()) {
            pageNumber = page_number_cursor.getInt(page_number_cursor.getColumnIndex("page_number"));
        }
        if (page_number_cursor != null)
            page_number_cursor.close();

        closeDB();

        return pageNumber;
    }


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
