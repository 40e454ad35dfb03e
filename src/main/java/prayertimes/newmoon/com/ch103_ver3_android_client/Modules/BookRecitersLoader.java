/*
 * Reads the reciters table of the main database into a list of maps holding name and
 * reciter_number, ordered by reciter number. getReciters opens and closes the database itself,
 * while exeQSL works only between a caller's own openDB and closeDB calls, since db is set only by
 * openDB.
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

public class BookRecitersLoader {
    private Context context;
    private SQLiteDatabase db;


    public BookRecitersLoader(Context ctx)
    {
        this.context = ctx;
    }

    /**
     * Returns an empty list when the table has no rows; each map holds the name as a String and
     * reciter_number as an Integer.
     */
    public List<Map<String, Object>> getReciters()
    {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();


        this.openDB();
        String sql = "SELECT * FROM reciters ORDER BY reciter_number";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext())
        {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int reciterNumber = cursor.getInt(cursor.getColumnIndex("reciter_number"));
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", name);
            item.put("reciter_number", reciterNumber);
            result.add(item);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        this.closeDB();

        return result;
    }




    public void openDB()
    {
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE; each call replaces db without closing a handle
        // opened earlier.
        this.db = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(context), null, 0);
    }

    public void exeQSL(String sql)
    {
        try
        {
            db.execSQL(sql);
        }
        catch (SQLiteException e)
        {
            // The error is logged and swallowed, so the caller gets no signal that the statement
            // failed.
            Log.d("exe sql error", String.valueOf(e));
        }
    }

    public void closeDB()
    {
        this.db.close();
    }
}
