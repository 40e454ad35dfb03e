package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.Date;

/**
 * Saves tafsir bookmarks to the user database, copying the note text from the main database.
 */
public class TafsirBookmarkSaver {
    private Context context;

    private SQLiteDatabase mainDB;
    private SQLiteDatabase userDB;

    public TafsirBookmarkSaver(Context context) {
        this.context = context;
    }

    /**
     * Opens both databases and closes them at the end. A note_id that already has a bookmark in
     * the selected tafsir is skipped, so this method adds each paragraph at most once per tafsir.
     */
    public void saveBookmark(int pageNumber, int noteID) {
        openMainDB();
        openUserDB();

        //check if the noteID is already saved to the note_bookmarks table
        Cursor cursor = userDB.rawQuery("SELECT COUNT(*) AS count FROM note_bookmarks WHERE note_id = ? AND note_table_postfix = ?", new String[]{String.valueOf(noteID), getTafsirTableName()});
        boolean noteIDExist = false;
        // COUNT(*) yields exactly one row.
        while (cursor.moveToNext()) {
            int count = cursor.getInt(cursor.getColumnIndex("count"));
            if (count >= 1) {
                noteIDExist = true;
                break;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        //if noteID not exist, then insert a record to the "note_bookmarks" table
        if (!noteIDExist) {

            //get note table name postfix
            String noteTablePostfix = getTafsirTableName();

            //get note table name and query statment
            String sql = "SELECT * FROM section_notes" + noteTablePostfix + " WHERE id = ?";

            //get note
            cursor = mainDB.rawQuery(sql, new String[]{String.valueOf(noteID)});
            String note = "";
            int chapterNumber = 0;
            int sectionNumber = 0;
            // With no matching row, brief stays "" and chapter and section stay 0. With several
            // rows, the last one wins.
            while (cursor.moveToNext()) {

                chapterNumber = cursor.getInt(cursor.getColumnIndex("chapter_number"));
                sectionNumber = cursor.getInt(cursor.getColumnIndex("section_number"));
                note = cursor.getString(cursor.getColumnIndex("paragraph"));
            }

            if (cursor != null) {
                cursor.close();
            }

            //get current date
            String gregorianDateString = DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(new Date());

            //insert new record to note_bookmarks table
            sql = "INSERT INTO note_bookmarks (page_number, brief, date, note_table_postfix, note_id, chapter_number, section_number) VALUES (?, ?, ?, ?, ?, ?, ?)";
            userDB.execSQL(sql, new String[]{String.valueOf(pageNumber), note, gregorianDateString, noteTablePostfix, String.valueOf(noteID), String.valueOf(chapterNumber), String.valueOf(sectionNumber)});
        }

        closeUserDB();
        closeMainDB();
    }

    public void removeABookmark(int bookmarkID) {
        openUserDB();

        //delete record by id
        String sql = "DELETE FROM note_bookmarks WHERE id = ?";
        // Deletes by the bookmark row id, not by note_id.
        userDB.execSQL(sql, new String[]{String.valueOf(bookmarkID)});

        closeUserDB();
    }

    private String getTafsirTableName(){
        //get selected Tafsir Version
        int noteVersion = UserSettings.getSelectedTafirVersion(context);

        String noteTableName = "";

        // Version 0 maps to "_zhhans_1", 1 to the unsuffixed table, and any other value to
        // "_en_1".
        if (noteVersion == 0) {
            noteTableName = "_zhhans_1";
        } else if (noteVersion == 1) {
            noteTableName = "";
        } else {
            //english version
            noteTableName = "_en_1";
        }

        return noteTableName;
    }

    //open main app database
    public void openMainDB() {
        // Each open replaces the field, so open and close calls must be paired.
        mainDB = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(context), null, SQLiteDatabase.OPEN_READWRITE);
    }
    //execute sql on main app database
    public void exeMainDBQSL(String qsl) {
        try {
            mainDB.execSQL(qsl);
        } catch (SQLiteException e) {
            Log.d("exe sql error", String.valueOf(e));
        }
    }
    //close main app database
    public void closeMainDB() {
        mainDB.close();
    }

    //open user database
    public void openUserDB() {
        userDB = SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(context), null, SQLiteDatabase.OPEN_READWRITE);
    }
    //execute sql on user database
    public void exeUserDBQSL(String qsl) {
        try {
            userDB.execSQL(qsl);
        } catch (SQLiteException e) {
            Log.d("exe sql error", String.valueOf(e));
        }
    }
    //close user database
    public void closeUserDB() {
        userDB.close();
    }

}
