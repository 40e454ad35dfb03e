/*
 * Reads Quran chapter names and section counts from a SQLite database whose file path comes from
 * UserConfigurations.MainDatabasePath. Each query method opens the database, runs a raw query,
 * reads the cursor, then closes both the cursor and the database before returning, so no
 * connection stays open between calls. exeMainDBQSL works on mainDB as it stands, so it relies on
 * openMainDB having been called before it and closeMainDB after it.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class QuranChapterNameLoader {
    private Context context;

    private SQLiteDatabase mainDB;

    public QuranChapterNameLoader(Context currentContext) {
        context = currentContext;
    }

    /**
     * Returns the text column of the matching row, or null when the index is outside 1 to 114 or
     * no row matches. The database is opened and closed even when the index is out of range.
     */
    public String getQuranChapterName(int chapterIndex) {
        openMainDB();

        String chapterName = null;

        if (chapterIndex >= 1 && chapterIndex <= 114) {
            String sql = "SELECT * FROM chapters_zhhans_1 where chapter_number= " + chapterIndex + " limit 1";
            Cursor cursor = mainDB.rawQuery(sql, null);

            // With limit 1 this loop body runs at most once.
            while (cursor.moveToNext()) {
                chapterName = cursor.getString(cursor.getColumnIndex("text"));
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        closeMainDB();

        return chapterName;
    }

    /**
     * Collects the text column of every row in the order the query returns them; an empty table
     * gives an empty list, never null.
     */
    public List getAllQuranChapterName() {
        List quranChapterNameList = new ArrayList();

        openMainDB();
        String sql = "SELECT * FROM chapters_zhhans_1";
        Cursor cursor = mainDB.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            String chapterName = cursor.getString(cursor.getColumnIndex("text"));
            quranChapterNameList.add(chapterName);
        }

        if (cursor != null) {
            cursor.close();
        }

        closeMainDB();

        return quranChapterNameList;
    }

    /**
     * Returns 0 when no row matches; if several rows match, the last one read wins.
     */
    public int getSectionNumFromChapter(int chapterNumber) {
        int sectionNumber = 0;

        openMainDB();

        String sql = "SELECT " + "section_count FROM chapters where chapter_number = " + chapterNumber ;
        Cursor cursor = mainDB.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            sectionNumber = cursor.getInt(cursor.getColumnIndex("section_count"));
        }

        if (cursor != null) {
            cursor.close();
        }

        closeMainDB();

        return sectionNumber;
    }

    /**
     * Each call replaces the mainDB reference with a newly opened read-write connection.
     */
    public void openMainDB() {
        String mainDBFilePath = UserConfigurations.MainDatabasePath(context);
        mainDB = SQLiteDatabase.openDatabase(mainDBFilePath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * SQLite errors are logged and swallowed, so callers get no return value or exception telling
     * them the statement failed.
     */
    public void exeMainDBQSL(String query) {
        try {
            mainDB.execSQL(query);
        }
        catch (SQLiteException e) {
            Log.d("exe sql error", String.valueOf(e));
        }
    }

    /**
     * Throws if called before any openMainDB, because mainDB is still null then.
     */
    public void closeMainDB() {
        mainDB.close();
    }
}
