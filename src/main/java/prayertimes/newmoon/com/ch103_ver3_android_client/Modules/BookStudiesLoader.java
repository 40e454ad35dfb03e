/*
 * Builds one summary map per chapter for the study list by joining progress rows from the user
 * database with chapter and section rows from the main database and name text from JSON.
 * getStudiesList opens both databases, seeds 114 status entries, fills each with the latest
 * section and learned-section count, resolves a section_id per chapter, then walks the chapters
 * table to produce display values such as "3/7" and "42.86%". Both databases are closed before it
 * returns. The open, exe and close helpers share the mainDB and userDB fields, so an exe call
 * needs the matching open first.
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
import org.json.JSONObject;

public class BookStudiesLoader {
    private SQLiteDatabase mainDB;
    private Context context;
    private SQLiteDatabase userDB;


    /**
     * Opens read-write (flag 0) and replaces any earlier mainDB handle without closing it.
     */
    public void openMainDB()
    {
        this.mainDB = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(context), null, 0);
    }

    public void exeMainDBQSL(String sql)
    {
        try
        {
            mainDB.execSQL(sql);
        }
        catch (SQLiteException e)
        {
            Log.d("exe sql error", String.valueOf(e));
        }
    }

    public void closeMainDB()
    {
        this.mainDB.close();
    }

    public void openUserDB()
    {
        this.userDB = SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(context), null, 0);
    }

    public void exeUserDBQSL(String sql)
    {
        try
        {
            userDB.execSQL(sql);
        }
        catch (SQLiteException e)
        {
            Log.d("exe sql error", String.valueOf(e));
        }
    }

    public void closeUserDB()
    {
        this.userDB.close();
    }



    public BookStudiesLoader(Context ctx)
    {
        this.context = ctx;
    }

    public List<Map<String, Object>> getStudiesList() {
        List<Map<String, Object>> studiesList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> sectionStatusList = new ArrayList<Map<String, Object>>();


        //
        // Come to the world place names
        //
        JSONObject chapterOneArray;
        JSONObject chapterTwoArray;

        // JSON objects keyed by language code (isoString below), used for
        // come_to_the_world_location values 1 and 2.
        chapterOneArray = TranslationLanguages.getMeccaNameInfo(context);
        chapterTwoArray = TranslationLanguages.getMediaNameInfo(context);

        this.openUserDB();
        this.openMainDB();


        //
        // 初始化最後學習章節數及經完成的章節數
        // 章節編號從一開始
        //
        int chapterNumber = 0;
        // Entry i holds chapter i + 1, so later lookups index with chapter_number - 1; a chapter
        // number outside 1 to 114 throws IndexOutOfBoundsException.
        while (chapterNumber < 114)
        {
            chapterNumber += 1;
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("last_chapter_number", chapterNumber);
            item.put("last_section_number", 1);
            item.put("learned_section_sum", 0);
            sectionStatusList.add(item);
        }

        //
        // 取得最後學習章節數
        //
        {
            // Each returned row's section_number overwrites the default of 1 for its chapter;
            // chapters with no study rows keep section 1.
            String sql_chapter_number = "SELECT * FROM studies GROUP BY chapter_number HAVING MAX(date) ORDER BY " +
                    "chapter_number";
            Cursor cursor_chapter_number = userDB.rawQuery(sql_chapter_number, null);
            while (cursor_chapter_number.moveToNext())
            {
                int chapNum = cursor_chapter_number.getInt(cursor_chapter_number.getColumnIndex("chapter_number"));
                int sectionNumber = cursor_chapter_number.getInt(cursor_chapter_number.getColumnIndex
                        ("section_number"));

                //从1开始編號
                Map<String, Object> item = sectionStatusList.get(chapNum-1);
                item.put("last_section_number", sectionNumber);
            }
            if (cursor_chapter_number != null) {
                cursor_chapter_number.close();
            }
        }


        //
        // 取得每章節的已學習段落數
        // 計算方法為選取最佳正確率 > 0 的章節數
        //
        {
            // Counts rows, not distinct sections: a chapter with two rows whose best_correct_rate
            // is above 0 gets learned_section_sum 2, and chapters with none keep 0.
            String sql_section = "SELECT chapter_number, count(chapter_number) AS count FROM studies where " +
                "best_correct_rate > 0 GROUP BY chapter_number ORDER BY chapter_number";
            Cursor cursor_section = userDB.rawQuery(sql_section, null);
            while (cursor_section.moveToNext())
            {
                int chapter_number = cursor_section.getInt(cursor_section.getColumnIndex("chapter_number"));
                int count = cursor_section.getInt(cursor_section.getColumnIndex("count"));


                Map<String, Object> item = sectionStatusList.get(chapter_number-1);
                item.put("learned_section_sum", count);

            }
            if (cursor_section != null) {
                cursor_section.close();
            }
        }

        //
        // 處理sectionID
        //
        for (Map<String, Object> item : sectionStatusList)
        {
            int last_chapter_number = (Integer)item.get("last_chapter_number");
            int last_section_number = (Integer)item.get("last_section_number");

            // A stored section 0 is treated as section 1, both for the lookup below and in the
            // map.
            if (last_section_number == 0)
            {
                last_section_number += 1;
                item.put("last_section_number", 1);
            }

            // The sections table must hold a row for each pair, because section_id is unboxed
            // later with no null check.
            String sql_section = "SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT " +
                "1";
            Cursor cursor_section = mainDB.rawQuery(sql_section, new String[]{String.valueOf(last_chapter_number),
                String.valueOf(last_section_number)});
            while (cursor_section.moveToNext())
            {
                int sectionID = cursor_section.getInt(cursor_section.getColumnIndex("section_id"));
                item.put("section_id", sectionID);
            }
            if (cursor_section != null) {
                cursor_section.close();
            }



        }


        // Read language settings
        Map<String, String> userSuitableNames = UserSettings.getSuitableChapterAndSectionTranslationPostfixName
                (context);
        String tLanChapterName = userSuitableNames.get("chapter");
        String tLanSectionName = userSuitableNames.get("section");

        // For a chapter postfix of "en" this loads jsons/ChapterNamesEN.json, an array indexed by
        // chapter_number - 1.
        String jsonFileName = "ChapterNames" + tLanChapterName.toUpperCase() + ".json";

        // The text before the first underscore becomes the key into the place-name objects:
        // "zhhans_x" becomes "zh-Hans", "zhhant_x" becomes "zh-Hant", and another prefix such as
        // "en" is used as is.
        String isoString = tLanSectionName.split("_")[0];
        if (isoString.toLowerCase().equals("zhhans"))
        {
            isoString = "zh-Hans";
        }
        else if (isoString.toLowerCase().equals("zhhant"))
        {
            isoString = "zh-Hant";
        }


        JSONArray chapterNames = null;
        try {
            chapterNames = new JSONArray(BundleAccessFileHelper.loadStringFromAsset(context, "jsons/" +
                jsonFileName));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the asset fails to parse, the chapters loop is skipped and an empty list is returned
        // after the databases close.
        if (chapterNames != null)
        {
            String sql = "SELECT * FROM chapters ORDER BY chapter_number";
            Cursor cursor = mainDB.rawQuery(sql,
                null);
            // i pairs the n-th chapters row with the n-th status entry, so the chapters rows must
            // run from chapter 1 to 114 in order to match the seeded entries.
            int i = 0;
            while (cursor.moveToNext())
            {
                int cn = cursor.getInt(cursor.getColumnIndex("chapter_number"));
                int section_count = cursor.getInt(cursor.getColumnIndex("section_count"));

                int come_to_the_world_location = cursor.getInt(cursor.getColumnIndex("come_to_the_world_location"));

                String comeToTheWorldPlanName = "";
                try
                {
                    // Location 1 or 2 picks one name, and any other value joins both, e.g. "A, B";
                    // a missing language key leaves the name empty.
                    if (come_to_the_world_location == 1)
                    {
                        comeToTheWorldPlanName = chapterOneArray.getString(isoString);
                    }
                    else if (come_to_the_world_location == 2)
                    {
                        comeToTheWorldPlanName = chapterTwoArray.getString(isoString);
                    }
                    else
                    {
                        comeToTheWorldPlanName = chapterOneArray.getString(isoString) + ", " + chapterTwoArray.getString(isoString);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }



                String chapName = "";
                try {
                    // A missing index in the names array leaves the chapter name empty.
                    chapName = chapterNames.getString(cn - 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Map<String, Object> item = sectionStatusList.get(i);
                int last_section_number = (Integer)item.get("last_section_number");
                int learned_section_sum = (Integer)item.get("learned_section_sum");
                int section_id = (Integer)item.get("section_id");


                // Float division: 3 learned of 7 gives 0.42857, which becomes "42.86%" below, and
                // a section_count of 0 gives NaN or Infinity rather than an exception.
                float percentage = ((learned_section_sum * 1.0f) / (section_count * 1.0f));


                // String.format uses the default locale, so the decimal separator may be a comma.
                String completion_percentage = String.format("%.2f", (percentage * 100f)) + "%";

                Map<String, Object> model = new HashMap<String, Object>();
                model.put("chapter_number", cn);
                model.put("section_count", section_count);
                model.put("come_to_the_world_place_name", comeToTheWorldPlanName);
                model.put("chapter_name", chapName);
                model.put("last_section_number", last_section_number);
                model.put("learned_section_sum", learned_section_sum);
                model.put("completion_percentage", completion_percentage);
                model.put("percentage", percentage);
                model.put("learned_sections", String.valueOf(learned_section_sum) + "/" + String.valueOf(section_count));

                model.put("section_id", section_id);



                studiesList.add(model);

                i+=1;
            }

            if (cursor != null)
            {
                cursor.close();
            }
        }

        this.closeMainDB();
        this.closeUserDB();

        return studiesList;
    }
}
