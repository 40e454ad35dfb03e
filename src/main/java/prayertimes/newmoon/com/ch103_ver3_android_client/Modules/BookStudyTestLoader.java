/*
 * Loads a section's word list from the main database and builds four-choice questions from it,
 * mixing the correct word with three words drawn from random sections. The three-argument
 * constructor fills sectionCounts with each chapter's section_count and words with the given
 * section's words. getStudyInfo needs both fields, so it must follow that constructor, while the
 * one-argument constructor plus getWordsFromSection fills only words. hasNextWord and
 * hasPreviousWord bound the index a caller steps through.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class BookStudyTestLoader {
    /**
     * Stays null if the section has no row or its JSON fails to parse, and getStudyInfo and
     * hasNextWord then throw NullPointerException.
     */
    public JSONArray words;
    private int chapterNumber = 0;
    private int sectionNumber = 0;
    private SQLiteDatabase db;
    private Context context;
    /**
     * Entry i is the section_count of the i-th chapters row in chapter order, read as chapter i +
     * 1 by getRandomSectionNumber.
     */
    private List<Integer> sectionCounts;

    public BookStudyTestLoader(Context context, int chapterNumber, int sectionNumber)
    {
        this.context = context;
        this.sectionCounts = new ArrayList<Integer>();
        this.chapterNumber = chapterNumber;
        this.sectionNumber = sectionNumber;
        this.openDB();

        // load info from database
        String chapter_sql = "SELECT * FROM chapters ORDER BY chapter_number";
        Cursor chapter_cursor = db.rawQuery(chapter_sql, null);
        while (chapter_cursor.moveToNext())
        {
            sectionCounts.add(chapter_cursor.getInt(chapter_cursor.getColumnIndex("section_count")));
        }
        if (chapter_cursor != null) {
            chapter_cursor.close();
        }


        String section_sql = "SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1";
        Cursor section_cursor = db.rawQuery(section_sql, new String[]{String.valueOf(chapterNumber), String.valueOf
                (sectionNumber)});


        while (section_cursor.moveToNext())
        {
            String words_string = section_cursor.getString(section_cursor.getColumnIndex("words"));


            try {
                words = new JSONArray(words_string);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (section_cursor != null) {
            section_cursor.close();
        }
        this.closeDB();
    }

    public BookStudyTestLoader(Context context) {
        this.context = context;
    }

    /**
     * Overwrites the shared words field and returns it; if no row matches, the previously loaded
     * words are returned unchanged.
     */
    public JSONArray getWordsFromSection(int chapterNumber, int sectionNumber)
    {
        this.openDB();


        String section_sql = "SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1";
        Cursor section_cursor = db.rawQuery(section_sql, new String[]{String.valueOf(chapterNumber), String.valueOf
                (sectionNumber)});


        while (section_cursor.moveToNext())
        {
            String words_string = section_cursor.getString(section_cursor.getColumnIndex("words"));


            try {
                words = new JSONArray(words_string);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (section_cursor != null) {
            section_cursor.close();
        }
        this.closeDB();

        return words;
    }


    public List<Map<String, Object>> getStudyInfo(int currentStatus)
    {
        List<Map<String, Object>> studies = new ArrayList<Map<String, Object>>();
        // An index outside 0 to words.length() - 1 returns an empty list without opening the
        // database.
        if (currentStatus >= 0 && currentStatus < words.length())
        {
            this.openDB();

            String itemAnswer = null;
            if (words != null)
            {

                try {
                    itemAnswer = words.getString(currentStatus);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (itemAnswer != null)
            {

                // collect the answer plus three distinct random words from other sections
                Set<String> randomWords = new HashSet<String>();
                randomWords.add(itemAnswer);
                // Repeats drawings, including the answer drawn again, are absorbed by the set, so
                // the loop keeps querying random chapters and sections until four distinct strings
                // exist.
                while (randomWords.size() < 4)
                {
                    int chapterNumber = getRandomChapterNumber();
                    int sectionNumber = getRandomSectionNumber(chapterNumber);


                    String section_sql = "SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT " +
                        "1";
                    Cursor section_cursor = db.rawQuery(section_sql, new String[]{String.valueOf
                        (chapterNumber), String.valueOf
                            (sectionNumber)});

                    JSONArray section_words = null;

                    while (section_cursor.moveToNext())
                    {
                        String words_string = section_cursor.getString(section_cursor.getColumnIndex("words"));


                        try {
                            section_words = new JSONArray(words_string);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (section_cursor != null) {
                        section_cursor.close();
                    }

                    if (section_words != null && section_words.length() > 0)
                    {
                        Random random = new Random();
                        // The bound is the section length, so any of the section's words can be
                        // drawn. An empty section is skipped, and the loop draws again.
                        int randomNumber = random.nextInt(section_words.length());

                        try {
                            randomWords.add(section_words.getString(randomNumber));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                List<String> randomWordArray = new ArrayList<String>();
                randomWordArray.addAll(randomWords);


                Collections.shuffle(randomWordArray, new Random());

                String[] alphabets = new String[]{"[A]", "[B]", "[C]", "[D]"};

                // The shuffled order decides the labels: if the answer lands at index 2 it gets
                // "[C]" with correct true, and the other three get false.
                for (int i = 0; i < randomWordArray.size(); i++)
                {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("alphabet", alphabets[i]);
                    String word = randomWordArray.get(i);
                    item.put("word", word);
                    item.put("correct", (word.equals(itemAnswer)? true : false));
                    item.put("selected", false);

                    studies.add(item);
                }
            }
            this.closeDB();

        }


        return studies;
    }

    /**
     * With 5 words, index 3 returns true and index 4 returns false.
     */
    public boolean hasNextWord(int currentStatus)
    {
        if (currentStatus < words.length() - 1)
        {
            return true;
        }
        return false;
    }

    private int getRandomChapterNumber()
    {
        Random random = new Random();
        // Gives 1 to 114, so sectionCounts must hold at least 114 entries.
        return random.nextInt(114) + 1;
    }
    private int getRandomSectionNumber(int chapterNumber)
    {
        int count = sectionCounts.get(chapterNumber-1);
        Random random = new Random();
        // Returns 1 to count, as verses are numbered from 1. nextInt throws
        // IllegalArgumentException when count is 0.
        int randomNumber = random.nextInt(count) + 1;
        return randomNumber;
    }

    public void openDB()
    {
        this.db = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(context), null, 0);
    }

    /**
     * Works only between openDB and closeDB; errors are logged and swallowed.
     */
    public void exeQSL(String sql)
    {
        try
        {
            db.execSQL(sql);
        }
        catch (SQLiteException e)
        {
            Log.d("exe sql error", String.valueOf(e));
        }
    }

    public void closeDB()
    {
        this.db.close();
    }



    /**
     * True for any index above 0, so index 0 has no previous word.
     */
    public boolean hasPreviousWord(int currentStatus)
    {
        if (currentStatus > 0)
        {
            return true;
        }
        return false;
    }
}
