/*
 * Finds the section audio files for a page or chapter in the main database, and either checks them
 * on disk or lists their paths. Each public query opens the database and reads either the pages
 * table, for a page's section id range, or the sections table, for a chapter. File names are the
 * zero-padded chapter and section numbers under the selected reciter's folder, and the database is
 * closed before returning. checkHasAudio reports whether every file exists. The two path methods
 * return play order, inserting an opening file before section 1 of chapters. openDB must run
 * before exeQSL or closeDB, because all three share the db field.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookPageAudioExistenceChecker {
    /**
     * Set by openDB and closed by closeDB. Each query method pairs the two calls, so the handle is
     * usable only between them.
     */
    private SQLiteDatabase db;

    private Context context;

    public BookPageAudioExistenceChecker(Context activity){

        context = activity;
    }

    public boolean checkHasAudio(int pageNumber){

        // Starts true, so a page with no sections in its range reports that audio is present.
        boolean hasAudio = true;

        openDB();

        Cursor c = db.rawQuery("SELECT * FROM pages WHERE page_number = ?",new String[]{String.valueOf(pageNumber)});

        int fromSectionID = 0;
        int toSectionID = 0;

        // If several page rows match, the last one wins. With none, both ids stay 0 and the range
        // query below finds only section id 0.
        while (c.moveToNext()) {

            fromSectionID = c.getInt(c.getColumnIndex("from_section_id"));
            toSectionID = c.getInt(c.getColumnIndex("to_section_id"));
        }

        if (c != null) {
            c.close();
        }

        String audioFilesLocalPath = UserConfigurations.SectionAudioFolder(context);

        // Reciter 7, for example, gives the folder reciter_007 under the section audio folder.
        audioFilesLocalPath = audioFilesLocalPath + "/" + String.format(Locale.US, "reciter_%03d",UserSettings.getSelectedBookReciter(context));

        Cursor c2 = db.rawQuery("SELECT * FROM sections WHERE section_id >= ? AND section_id <= ?",new String[]{String.valueOf(fromSectionID),String.valueOf(toSectionID)});


        while (c2.moveToNext()) {

            int chapterNum = c2.getInt(c2.getColumnIndex("chapter_number"));
            int sectionNum = c2.getInt(c2.getColumnIndex("section_number"));

            // Chapter 2, section 5 maps to 002005.mp3.
            String audioPath = audioFilesLocalPath + "/" + String.format(Locale.US, "%03d%03d.mp3",chapterNum,sectionNum);

            boolean exist = new File(audioPath).exists();

            if(!exist){

                hasAudio = false;
                // Stops at the first missing file; the remaining sections are not checked.
                break;
            }
        }

        if (c2 != null) {
            c2.close();
        }

        closeDB();

        return hasAudio;
    }

    public List<String> getAudioPaths(int pageNumber){

        List<String> res = new ArrayList<String>();

        openDB();

        Cursor c = db.rawQuery("SELECT * FROM pages WHERE page_number = ?",new String[]{String.valueOf(pageNumber)});

        int fromSectionID = 0;
        int toSectionID = 0;

        while (c.moveToNext()) {

            fromSectionID = c.getInt(c.getColumnIndex("from_section_id"));
            toSectionID = c.getInt(c.getColumnIndex("to_section_id"));
        }

        if (c != null) {
            c.close();
        }

        String audioFilesLocalPath = UserConfigurations.SectionAudioFolder(context);

        audioFilesLocalPath = audioFilesLocalPath + "/" + String.format(Locale.US, "reciter_%03d",UserSettings.getSelectedBookReciter(context));

        Cursor c2 = db.rawQuery("SELECT * FROM sections WHERE section_id >= ? AND section_id <= ?",new String[]{String.valueOf(fromSectionID),String.valueOf(toSectionID)});

        while (c2.moveToNext()) {

            int chapterNum = c2.getInt(c2.getColumnIndex("chapter_number"));
            int sectionNum = c2.getInt(c2.getColumnIndex("section_number"));

            // Section 1 of chapter 1 is preceded by audhubillah.mp3.
            if(chapterNum == 1 && sectionNum == 1){
                res.add(audioFilesLocalPath + "/" + "audhubillah.mp3");
            }
            // Every chapter except 1 and 9 gets 001001.mp3 before its first section, so chapter 2
            // starts 001001.mp3, 002001.mp3.
            if(sectionNum == 1 && chapterNum != 1 && chapterNum != 9){
                res.add(audioFilesLocalPath + "/" + "001001.mp3");
            }

            res.add(audioFilesLocalPath + "/" + String.format(Locale.US, "%03d%03d.mp3",chapterNum,sectionNum));
        }

        if (c2 != null) {
            c2.close();
        }

        closeDB();

        return res;
    }

    /**
     * Uses the same insertion rules as getAudioPaths over every section of the chapter, in cursor
     * order.
     */
    public List<String> getAudioPathsByChapter(int chapterNumber){

        List<String> res = new ArrayList<String>();

        openDB();

        String audioFilesLocalPath = UserConfigurations.SectionAudioFolder(context);

        audioFilesLocalPath = audioFilesLocalPath + "/" + String.format(Locale.US, "reciter_%03d",UserSettings.getSelectedBookReciter(context));

        Cursor c = db.rawQuery("SELECT * FROM sections WHERE chapter_number= ?",new String[]{String.valueOf(chapterNumber)});

        while (c.moveToNext()) {

            int chapterNum = c.getInt(c.getColumnIndex("chapter_number"));
            int sectionNum = c.getInt(c.getColumnIndex("section_number"));

            if(chapterNum == 1 && sectionNum == 1){
                res.add(audioFilesLocalPath + "/" + "audhubillah.mp3");
            }
            if(sectionNum == 1 && chapterNum != 1 && chapterNum != 9){
                res.add(audioFilesLocalPath + "/" + "001001.mp3");
            }

            res.add(audioFilesLocalPath + "/" + String.format(Locale.US, "%03d%03d.mp3",chapterNum,sectionNum));
        }

        if (c != null) {
            c.close();
        }

        closeDB();

        return res;
    }


    public void openDB() {
        // Opens read-write without a create flag, so a missing database file makes openDatabase
        // throw.
        db = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(context), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void exeQSL(String qslString){

        try {

            // Errors are only logged, so callers cannot tell whether the statement ran.
            db.execSQL(qslString);

        }catch (SQLiteException e){

            Log.d("exe sql error",String.valueOf(e));
        }
    }

    public void closeDB() {
        db.close();
    }
}
