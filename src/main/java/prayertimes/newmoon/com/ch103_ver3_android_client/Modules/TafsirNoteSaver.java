/*
 * Writes, edits and deletes the user's notes on tafsir paragraphs in the note_notes table of the
 * user database. Each note method opens its own user-database connection, runs one statement and
 * closes it again, so callers need no setup. The main-database helpers are separate: openMainDB
 * must run before exeMainDBQSL or closeMainDB.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.Date;

public class TafsirNoteSaver {
    private SQLiteDatabase mainDB , userDB;
    private Context context;

    public TafsirNoteSaver(Context context){
        super();
        this.context = context;
    }

    /**
     * noteID here is the section_notes row id of the paragraph being annotated and goes into
     * note_id, while update and remove take the note's own row id. The current tafsir suffix is
     * saved with the row so loaders can later find the paragraph in the matching table.
     */
    public void insertATafsirNote(int chapterNumber , int sectionNumber , int sectionID , int pageNumber , String note , int noteID){
        this.openUserDB();
        Date now = new Date();

        String date = DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(now);
        String noteTableName = this.getTafsirTableName();
        // A null note is stored as empty text rather than NULL.
        if (note == null){
            note = "";
        }

        String sql="INSERT INTO note_notes (chapter_number, section_number, section_id, page_number, note, date, note_table_postfix, note_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        userDB.execSQL(sql, new String[]{String.valueOf(chapterNumber),String.valueOf(sectionNumber),String.valueOf(sectionID),String.valueOf(pageNumber),note,date,noteTableName,String.valueOf(noteID)});
        this.closeUserDB();
    }

    public void updateATafsirNote(int noteID , String note){
        this.openUserDB();
        Date now = new Date();
        String date = DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(now);
        // SQLException is caught and printed, so a failed update still reaches closeUserDB.
        try{
            String sql="UPDATE note_notes SET note = ?, date = ? WHERE id = ?";
            userDB.execSQL(sql, new String[]{note,date,String.valueOf(noteID)});
        }catch (SQLException e){
            e.printStackTrace();
        }
        this.closeUserDB();
    }

    public void removeATafsirNote(int noteID){
        this.openUserDB();
        String sql="DELETE FROM note_notes WHERE id = ?";
        userDB.execSQL(sql, new String[]{String.valueOf(noteID)});
        this.closeUserDB();
    }

    /**
     * Maps the selected tafsir index to a section_notes table suffix: 0 gives "_zhhans_1", 1 gives
     * no suffix (plain section_notes), and any other value gives "_en_1".
     */
    private String getTafsirTableName(){
        String tableName = "";
        int tafsirIndex = UserSettings.getSelectedTafirVersion(context);
        if(tafsirIndex == 0){
            tableName = "_zhhans_1";
        }else if( tafsirIndex == 1){
            tableName = "";
        }else{
            tableName = "_en_1";
        }
        return tableName;
    }

    /**
     * The open, exe and close helpers share one field, so open must come first and close acts on
     * the connection the last open stored.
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
