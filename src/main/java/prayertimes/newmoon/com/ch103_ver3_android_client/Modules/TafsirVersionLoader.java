/*
 * Counts the rows of one main-database table and returns one empty map per row, so callers get
 * only the list size. getVersions opens and closes its own connection. Unlike the helpers in the
 * other loaders, exeQSL logs an SQLiteException and then rethrows it.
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

public class TafsirVersionLoader {
    private SQLiteDatabase db;
    private Context context;

    public TafsirVersionLoader(Context context){
        super();
        this.context = context;
    }

    public List<Map<String,Object>> getVersions(){
        List<Map<String,Object>> tafsirVersions = new ArrayList<>();
        this.openDB();
        Cursor cursor = db.rawQuery("SELECT * FROM XXXXXXX",null);
        while(cursor.moveToNext()){
            tafsirVersions.add(new HashMap<String,Object>());
        }
        if(cursor!=null){
            cursor.close();
        }
        this.closeDB();
        return tafsirVersions;
    }

    /**
     * Each call replaces db; exeQSL and closeDB need a prior openDB.
     */
    public void openDB(){
        String path =  UserConfigurations.MainDatabasePath(context);
        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }
    public void exeQSL(String sql){
        try{
            db.execSQL(sql);

        }catch(SQLiteException e){
            Log.d("exe sql error",String.valueOf(e));
            throw e;
        }
    }
    public void closeDB(){
        db.close();
    }
}
