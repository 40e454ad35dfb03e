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

/**
 * Reads every stored tafsir bookmark into a list of maps for display.
 */
public class TafsirBookmarksLoader {
    private Context context;

    private SQLiteDatabase mainDB;
    private SQLiteDatabase userDB;

    public TafsirBookmarksLoader(Context context) {
        this.context = context;
    }

    //get all bookmarks,if sortedByPageNumber = true, then order them by page number else order them by date
    public List<Map<String, Object>> getTafsirBookmarks(boolean sortedByPageNumber) {
        List<Map<String, Object>> bookmarkList = new ArrayList<Map<String, Object>>();

        //open main and user database
        openMainDB();
        openUserDB();

        //define order key
        String orderKey = sortedByPageNumber ? "page_number" : "date";

        //get all bookmarks
        String sql = "SELECT * FROM note_bookmarks ORDER BY " + orderKey;
        Cursor cursor = userDB.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            //get bookmark record's id and brief from query cursor
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            int pageNumber = cursor.getInt(cursor.getColumnIndex("page_number"));
            String brief = cursor.getString(cursor.getColumnIndex("brief"));
            String gregorianDateString = cursor.getString(cursor.getColumnIndex("date"));
            //convert gregorian date string to gregorian date
            Date date = DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(gregorianDateString);
            String noteTablePostfix = cursor.getString(cursor.getColumnIndex("note_table_postfix"));
            int noteID = cursor.getInt(cursor.getColumnIndex("note_id"));
            int chapterNumber = cursor.getInt(cursor.getColumnIndex("chapter_number"));
            int sectionNumber = cursor.getInt(cursor.getColumnIndex("section_number"));

            //create note map
            Map<String, Object> noteMap = new HashMap<String, Object>();
            // Map keys match the column names.
            noteMap.put("id", id);
            noteMap.put("page_number", pageNumber);
            // A null brief becomes "" so callers can use it directly. The other string values may
            // still be null.
            noteMap.put("brief", brief == null ? "" :brief);
            noteMap.put("date", date);
            noteMap.put("note_table_postfix", noteTablePostfix);
            noteMap.put("note_id", noteID);
            noteMap.put("chapter_number", chapterNumber);
            noteMap.put("section_number", sectionNumber);

            //add note map to list
            bookmarkList.add(noteMap);
        }

        //close cursor
        if (cursor != null) {
            cursor.close();
        }

        //close main and user database
        closeMainDB();
        closeUserDB();
        // Empty, never null, when there are no bookmarks.
        return bookmarkList;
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
