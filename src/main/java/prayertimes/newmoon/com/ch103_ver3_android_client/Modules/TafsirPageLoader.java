/*
 * Assembles the display items for one tafsir page from the main database, and on the page-number
 * path marks them with the user's bookmarks and notes from the user database. A page is an
 * inclusive range of section ids in the pages table. Its paragraphs come from the section_notes
 * table of the selected tafsir version, and a chapter title from a bundled JSON asset is inserted
 * before a chapter's first section. Each public method opens the connections it needs and closes
 * them before returning. Title items hold only type and text, while content items hold the
 * paragraph's columns.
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

import org.json.JSONArray;
import org.json.JSONException;

public class TafsirPageLoader {
    private SQLiteDatabase mainDB , userDB;
    private Context context;

    public TafsirPageLoader(Context context){
        super();
        this.context=context;
    }

    /**
     * Runs four queries in order: page range, paragraphs, bookmarks, notes. The last two mark
     * existing items in place, so the item list must be built first.
     */
    public List<Map<String , Object>> getTafsirOfAPage(int pageNumber){
        List<Map<String , Object>> tafsirPageItems = new ArrayList<>();

        this.openMainDB();
        this.openUserDB();

        // Both stay 0 if the page number has no row, so the paragraph query then covers only
        // section_id 0.
        int fromSectionID = 0 , toSectionID = 0;
        String sql = "SELECT * FROM pages WHERE page_number = ? LIMIT 1";
        Cursor cursor = mainDB.rawQuery(sql,new String[]{String.valueOf(pageNumber)});
        while(cursor.moveToNext()){
            fromSectionID = cursor.getInt(cursor.getColumnIndex("from_section_id"));
            toSectionID = cursor.getInt(cursor.getColumnIndex("to_section_id"));
        }
        if(cursor!=null){
            cursor.close();
        }

        // Example: tafsir index 1 loads jsons/ChapterNamesAR.json.
        String chapterJsonFileName = "ChapterNames" +  this.getChapterJSONName() + ".json";
        JSONArray chapterList = null;
        try {
            String jString = BundleAccessFileHelper.loadStringFromAsset(context ,"jsons/" + chapterJsonFileName);
            chapterList = new JSONArray(jString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Chapter of the last title added; starting at 0 lets the first chapter seen get a title.
        int lastSectionChapterNumber = 0;
        String tafsirTableName = this.getTafsirTableName();

        // Both bounds are inclusive and rows come in section order, which the title check below
        // relies on.
        sql = "SELECT * FROM section_notes" + tafsirTableName + " WHERE section_id >= ? AND section_id <= ?" +  " ORDER BY section_id";
        cursor = mainDB.rawQuery(sql,new String[]{String.valueOf(fromSectionID) , String.valueOf(toSectionID)});
        while(cursor.moveToNext()){

            int s_id = cursor.getInt(cursor.getColumnIndex("id"));
            int s_chapter = cursor.getInt(cursor.getColumnIndex("chapter_number"));
            int s_section = cursor.getInt(cursor.getColumnIndex("section_number"));
            int s_sectionID = cursor.getInt(cursor.getColumnIndex("section_id"));
            String paragraph = cursor.getString(cursor.getColumnIndex("paragraph"));
            int isAyat = cursor.getInt(cursor.getColumnIndex("is_ayat"));

            // A title is added only when a higher chapter starts at section 1, so a page that
            // opens mid-chapter shows no title for that chapter. Example: rows for chapter 2
            // section 5 and then chapter 3 section 1 give one title, for chapter 3, read from JSON
            // index 2 because the array is zero-based.
            if(s_chapter > lastSectionChapterNumber ){
                if(s_section == 1){
                    Map<String , Object> titleItem = new HashMap<>();
                    try {
                        titleItem.put("type","title");
                        titleItem.put("text",chapterList.get(s_chapter - 1));
                        tafsirPageItems.add(titleItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Updated only when a title is added.
                    lastSectionChapterNumber = s_chapter;
                }
            }

            // text and paragraph hold the same string; id is the section_notes row id that
            // bookmark and note rows refer to as note_id.
            Map<String , Object> item = new HashMap<>();
            item.put("type","content");
            item.put("text",paragraph);
            item.put("id",s_id);
            item.put("chapter_number",s_chapter);
            item.put("section_number",s_section);
            item.put("section_id",s_sectionID);
            item.put("paragraph",paragraph);
            item.put("is_ayat",isAyat);
            tafsirPageItems.add(item);
        }
        if(cursor!=null){
            cursor.close();
        }

        // Only bookmarks saved under the current tafsir suffix are read, since their note_id
        // values refer to rows of this version's table.
        sql = "SELECT * FROM note_bookmarks WHERE note_table_postfix = ?";
        cursor = userDB.rawQuery(sql,new String[]{tafsirTableName});
        while(cursor.moveToNext()){
            int noteID = cursor.getInt(cursor.getColumnIndex("note_id"));
            for(Map<String , Object> subItem : tafsirPageItems){
                // Title maps have no id, and unboxing a missing id to int would throw, so titles
                // are skipped.
                if(((String)subItem.get("type")).equals("title")){
                    continue;
                }
                // Stops at the first matching item.
                if((int)subItem.get("id") == noteID){
                    subItem.put("has_bookmark",true);
                    break;
                }
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        // Notes are merged the same way as bookmarks; an item with no matching note gets no
        // has_note, note or note_id keys.
        sql = "SELECT * FROM note_notes WHERE note_table_postfix = ?";
        cursor = userDB.rawQuery(sql,new String[]{tafsirTableName});
        while(cursor.moveToNext()){
            int noteID = cursor.getInt(cursor.getColumnIndex("note_id"));
            String note_str = cursor.getString(cursor.getColumnIndex("note"));
            for(Map<String , Object> subItem : tafsirPageItems){
                if(((String)subItem.get("type")).equals("title")){
                    continue;
                }
                if((int)subItem.get("id") == noteID){
                    // note_id is the note's own row id in note_notes, which the editor updates
                    // and deletes by.
                    subItem.put("note_id",cursor.getInt(cursor.getColumnIndex("id")));
                    subItem.put("has_note",true);
                    subItem.put("note",note_str);
                    break;
                }
            }
        }
        if(cursor!=null){
            cursor.close();
        }

        this.closeUserDB();
        this.closeMainDB();

        return tafsirPageItems;
    }

    /**
     * Finds the page that contains the given chapter and section and builds its items as above,
     * but reads only the main database, so no bookmark or note keys are added.
     */
    public List<Map<String , Object>> getTafsirOfAPage(int chapterNumber , int sectionNumber){
        List<Map<String , Object>> tafsirPageItems = new ArrayList<>();

        this.openMainDB();

        // Defaults to 1, so an unknown chapter and section fall back to the page holding
        // section_id 1.
        int sectionID = 1;
        String sql = "SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1";
        Cursor cursor = mainDB.rawQuery(sql,new String[]{String.valueOf(chapterNumber),String.valueOf(sectionNumber)});
        while(cursor.moveToNext()){
            sectionID = cursor.getInt(cursor.getColumnIndex("section_id"));
        }
        if(cursor!=null){
            cursor.close();
        }

        int fromSectionID = 0 , toSectionID = 0;
        // Picks a page whose inclusive range contains sectionID; LIMIT 1 keeps a single row even
        // if several ranges match.
        sql = "SELECT * FROM pages WHERE from_section_id <= ? AND to_section_id >= ? LIMIT 1";
        cursor = mainDB.rawQuery(sql,new String[]{String.valueOf(sectionID),String.valueOf(sectionID)});
        while(cursor.moveToNext()){
            fromSectionID = cursor.getInt(cursor.getColumnIndex("from_section_id"));
            toSectionID = cursor.getInt(cursor.getColumnIndex("to_section_id"));
        }
        if(cursor!=null){
            cursor.close();
        }

        String chapterJsonFileName = "ChapterNames" + this.getChapterJSONName() + ".json";
        JSONArray chapterList = null;
        try {
            String jString = BundleAccessFileHelper.loadStringFromAsset(context , "jsons/" + chapterJsonFileName);
            chapterList = new JSONArray(jString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int lastSectionChapterNumber = 0;

        sql = "SELECT * FROM section_notes" + this.getTafsirTableName() + " WHERE section_id >= ? AND section_id <= ?" +  " ORDER BY section_id";
        cursor = mainDB.rawQuery(sql,new String[]{String.valueOf(fromSectionID) , String.valueOf(toSectionID)});
        while(cursor.moveToNext()){

            int s_id = cursor.getInt(cursor.getColumnIndex("id"));
            int s_chapter = cursor.getInt(cursor.getColumnIndex("chapter_number"));
            int s_section = cursor.getInt(cursor.getColumnIndex("section_number"));
            int s_sectionID = cursor.getInt(cursor.getColumnIndex("section_id"));
            String paragraph = cursor.getString(cursor.getColumnIndex("paragraph"));
            int isAyat = cursor.getInt(cursor.getColumnIndex("is_ayat"));

            if(s_chapter > lastSectionChapterNumber ){
                if(s_section == 1){
                    Map<String , Object> titleItem = new HashMap<>();
                    try {
                        titleItem.put("type","title");
                        titleItem.put("text",chapterList.get(s_chapter - 1));
                        tafsirPageItems.add(titleItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    lastSectionChapterNumber = s_chapter;
                }
            }

            Map<String , Object> item = new HashMap<>();
            item.put("type","content");
            item.put("text",paragraph);
            item.put("id",s_id);
            item.put("chapter_number",s_chapter);
            item.put("section_number",s_section);
            item.put("section_id",s_sectionID);
            item.put("paragraph",paragraph);
            item.put("is_ayat",isAyat);
            tafsirPageItems.add(item);
        }
        if(cursor!= null){
            cursor.close();
        }

        this.closeMainDB();

        return tafsirPageItems;
    }

    /**
     * Resolves the chapter and section to a section_id, then to the page whose range includes it.
     * Returns 0 when no page range contains that id; an unknown section leaves sectionID at 0,
     * which finds a page only if some range covers 0.
     */
    public int getPageNumber(int chapterNumber , int sectionNumber){
        this.openMainDB();

        int sectionID = 0;
        String sql = "SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1";
        Cursor cursor = mainDB.rawQuery(sql,new String[]{String.valueOf(chapterNumber),String.valueOf(sectionNumber)});
        while(cursor.moveToNext()){
            sectionID = cursor.getInt(cursor.getColumnIndex("section_id"));
        }
        if(cursor!=null){
            cursor.close();
        }
        System.out.println("TafsirPageLoader sectionID : " + sectionID);

        int pageNumber = 0;
        sql = "SELECT * FROM pages WHERE from_section_id <= ? AND to_section_id >= ? LIMIT 1";
        cursor = mainDB.rawQuery(sql,new String[]{String.valueOf(sectionID),String.valueOf(sectionID)});
        while (cursor.moveToNext()){
            pageNumber = cursor.getInt(cursor.getColumnIndex("page_number"));
        }
        if(cursor!=null){
            cursor.close();
        }

        this.closeMainDB();
        return pageNumber;
    }

    /**
     * Same index-to-suffix mapping as in TafsirNoteSaver; the two must agree, because saved notes
     * and bookmarks are matched here by the suffix stored with them.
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
     * Uses the same index test as getTafsirTableName (0 gives ZH, 1 gives AR, anything else gives
     * EN), so chapter titles follow the chosen tafsir.
     */
    private String getChapterJSONName(){
        String jsonName = "";
        int tafsirIndex = UserSettings.getSelectedTafirVersion(context);
        if(tafsirIndex == 0){
            jsonName = "ZH";
        }else if( tafsirIndex == 1){
            jsonName = "AR";
        }else{
            jsonName = "EN";
        }
        return jsonName;
    }

    /**
     * Each open replaces the stored connection; exe and close act on it, so open must come first.
     */
    public void openMainDB(){
        String path =  UserConfigurations.MainDatabasePath(context);
        mainDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }
    /**
     * Logs an SQLiteException and returns normally.
     */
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
