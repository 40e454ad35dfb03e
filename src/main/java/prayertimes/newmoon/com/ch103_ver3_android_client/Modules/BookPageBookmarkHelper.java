/*
 * Stores page bookmarks in the user database. saveBookmark deletes any row for the page and
 * inserts a new one with the brief and the current time as a formatted string, and removeBookmark
 * deletes the page's row. getBookmarks and getBookmark read rows back into maps, parsing the date
 * through DateHelper. Each public method opens the database on entry and closes it before
 * returning, sharing the db field.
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

public class BookPageBookmarkHelper {

    private SQLiteDatabase db;

    private Context context;

    public BookPageBookmarkHelper(Context activity){

        context = activity;

    }

    public void saveBookmark(int pageNumber,String brief){

        // A null brief saves nothing and leaves any existing bookmark for the page untouched.
        if(brief == null){
            return;
        }

        Date now = new Date();
        // The date is stored as text, so ordering by date in getBookmarks compares these strings.
        String dateString = DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(now);

        openDB();

        // Deleting first makes a save replace the old row: saving page 12 twice leaves one
        // bookmark with the newer brief.
        String sql = "DELETE FROM bookmarks WHERE page_number = " + pageNumber;

        exeQSL(sql);


        // A failure here throws to the caller instead of being logged by exeQSL.
        db.execSQL("INSERT INTO bookmarks (page_number, brief, date) VALUES (?, ?, ?)", new String[]{String.valueOf(pageNumber),brief,dateString});

        closeDB();

    }

    public void removeBookmark(int pageNumber){

        // Page 0 is treated as no page and ignored.
        if(pageNumber == 0){
            return;
        }

        openDB();

        String sql = "DELETE FROM bookmarks WHERE page_number = " + pageNumber;

        exeQSL(sql);

        closeDB();
    }

    public List<Map<String, Object>> getBookmarks(boolean sortByPageNumber){

        List<Map<String, Object>> ret = new ArrayList<Map<String,Object>>();

        openDB();

        // Ascending order, either by page number or by the stored date text.
        String sql = "SELECT * FROM bookmarks ORDER BY " + (sortByPageNumber ? "page_number":"date");

        Cursor c = db.rawQuery(sql,null);

        while (c.moveToNext()) {

            int id = c.getInt(c.getColumnIndex("id"));
            int pageNumber = c.getInt(c.getColumnIndex("page_number"));
            String brief  = c.getString(c.getColumnIndex("brief"));
            Date date  = DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(c.getString(c.getColumnIndex("date")));

            Map<String, Object> bookmark = new HashMap<String, Object>();
            bookmark.put("id",id);
            bookmark.put("page_number",pageNumber);
            bookmark.put("brief",brief);
            bookmark.put("date",date);

            ret.add(bookmark);
        }

        if (c != null) {
            c.close();
        }

        closeDB();

        return  ret;
    }

    public Map<String, Object> getBookmark(int pageNumber){

        if(pageNumber == 0){
            return null;
        }

        Map<String, Object> ret = null;

        openDB();

        // LIMIT 1 lets the loop run at most once. With no match the method returns null, and a
        // found map has no page_number key, unlike the maps from getBookmarks.
        String sql = "SELECT * FROM bookmarks WHERE page_number = ? LIMIT 1";

        Cursor c = db.rawQuery(sql,new String[]{String.valueOf(pageNumber)});

        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            String brief  = c.getString(c.getColumnIndex("brief"));
            Date date  = DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(c.getString(c.getColumnIndex("date")));

            ret = new HashMap<String, Object>();

            ret.put("id",id);
            ret.put("brief",brief);
            ret.put("date",date);
        }

        if (c != null) {
            c.close();
        }

        closeDB();

        return ret;
    }

    public void openDB() {
        // Opens the user database read-write, separate from the main database that the audio
        // checker uses.
        db = SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(context), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void exeQSL(String qslString){

        try {

            db.execSQL(qslString);

        }catch (SQLiteException e){

            // Errors are only logged, so a failed delete goes unnoticed by saveBookmark and
            // removeBookmark.
            Log.d("exe sql error",String.valueOf(e));
        }
    }

    public void closeDB() {
        db.close();
    }
}
