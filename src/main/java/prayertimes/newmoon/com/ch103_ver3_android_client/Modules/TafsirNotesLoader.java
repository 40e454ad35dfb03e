/*
 * Builds the user's note list by joining each note_notes row from the user database with its
 * paragraph text from the main database. getTafsirNotes opens both connections at the start and
 * closes them before it returns. Each note row triggers one lookup in the section_notes table
 * named by the suffix stored on that row, so a note written under any tafsir version resolves
 * against its own table. The remaining open, exe and close helpers share the same two connection
 * fields.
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

public class TafsirNotesLoader {
    private SQLiteDatabase mainDB , userDB;
    private Context context;

    public TafsirNotesLoader(Context context){
        super();
        this.context = context;
    }

    public List<Map<String , Object>> getTafsirNotes(boolean orderBySectionID){
        List<Map<String , Object>> tafsirNotes = new ArrayList<>();

        this.openMainDB();

        this.openUserDB();
        // true sorts by section_id and false by the stored date text, both ascending; only these
        // two fixed column names ever reach the SQL text.
        String sql = "SELECT * FROM note_notes ORDER BY " + (orderBySectionID ? "section_id" : "date");
        Cursor cursor = userDB.rawQuery(sql,null);
        while(cursor.moveToNext()){
            int noteID = cursor.getInt(cursor.getColumnIndex("id"));
            int chapterNumber = cursor.getInt(cursor.getColumnIndex("chapter_number"));
            int sectionNumber = cursor.getInt(cursor.getColumnIndex("section_number"));
            int sectionID = cursor.getInt(cursor.getColumnIndex("section_id"));
            int pageNumber = cursor.getInt(cursor.getColumnIndex("page_number"));
            String note = cursor.getString(cursor.getColumnIndex("note"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String noteTablePostFix = cursor.getString(cursor.getColumnIndex("note_table_postfix"));
            int taFsirNoteID = cursor.getInt(cursor.getColumnIndex("note_id"));

            // The date text is turned back into a Date so the result map holds a date object.
            Date dateObj = DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(date);

            // Stays blank if no section_notes row has this id; if several rows match, the last one
            // read is kept.
            String paragraph = "";
            // Example: a row with postfix "_en_1" and note_id 40 queries section_notes_en_1 for id
            // 40.
            sql = "SELECT * FROM section_notes" + noteTablePostFix + " WHERE id = ?";
            Cursor cursor_t = mainDB.rawQuery(sql,new String[]{String.valueOf(taFsirNoteID)});
            while(cursor_t.moveToNext()){
                paragraph = cursor_t.getString(cursor_t.getColumnIndex("paragraph"));
            }
            if(cursor_t!=null){
                cursor_t.close();
            }

            // Each map uses the note_notes column names as keys, with date as a Date and paragraph
            // added from the main database.
            Map<String , Object> newNote = new HashMap<>();
            newNote.put("id",noteID);
            newNote.put("chapter_number",chapterNumber);
            newNote.put("section_number",sectionNumber);
            newNote.put("section_id",sectionID);
            newNote.put("page_number",pageNumber);
            newNote.put("note",note);
            newNote.put("date",dateObj);
            newNote.put("note_table_postfix",noteTablePostFix);
            newNote.put("paragraph",paragraph);
            newNote.put("note_id",taFsirNoteID);
            tafsirNotes.add(newNote);
        }
        if(cursor!=null){
            cursor.close();
        }
        this.closeUserDB();
        this.closeMainDB();
        return tafsirNotes;
    }

    /**
     * Each open replaces the stored connection; the exe helpers log an SQLiteException instead of
     * throwing it.
     */
    public void openMainDB(){
        String path =  UserConfigurations.MainDatabasePath(context);
        mainDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }
    public void exeMainDBQSL(String sql){
        try{
            mainDB.execSQL(sql);

        }catch(SQLiteException e){
            Log.d("exe sql error",String.valueOf(e));
        }
    }
    public void closeMainDB(){
        mainDB.close();
    }
    public void openUserDB(){
        String path =  UserConfigurations.UserDatabasePath(context);
        userDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }
    public void exeUserDBQSL(String sql){
        try{
            userDB.execSQL(sql);

        }catch(SQLiteException e){
            Log.d("exe sql error",String.valueOf(e));
        }
    }
    public void closeUserDB(){
        userDB.close();
    }
}
