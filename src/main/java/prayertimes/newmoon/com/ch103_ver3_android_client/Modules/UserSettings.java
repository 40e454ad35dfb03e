package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检索SharedPreferences中缓存的用户信息
 */
public class UserSettings {

    // [  DEVICE INFORMATIONS操作   ]////////////////////////////////////////////////////////////

    /**
     * Check if the application is run first
     * @param context the context
     * @return returns TRUE if the application run first; FALSE if the application already launched before
     */
    public static boolean isFirstLaunch(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getString("first_launch", "").equals("")) {
            Editor editor = prefs.edit();
            editor.putString("first_launch", "true");
            editor.apply();
            return true;
        }else{
            return false;
        }
    }

    /**
     * Set the first-launch table-index
     * @param context the context
     * @param index the index
     */
    public static void setFirstPage(Context context, int index){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putInt("first_view_controller_index", index);
        editor.apply();
    }

    /**
     * return the first-launch table-view index
     * @param context the context
     * @return index
     */
    public static int getFirstPage(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("first_view_controller_index", 0);
    }


    // [   BOOKMARKS操作  ]//////////////////////////////////////////////////////////////
    /**
     * set the bookmark or save it
     * @param context the context
     * @param sectionCode the code
     */
    public static void setBookmark(Context context, final int sectionCode){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> set = prefs.getStringSet("bookmarks", null);
        // 复制一份，直接修改SharedPreferences返回的集合不会被写入
        set = (set == null) ? new HashSet<String>() : new HashSet<>(set);
        set.add(String.valueOf(sectionCode));
        Editor editor = prefs.edit();
        editor.putStringSet("bookmarks", set);
        editor.apply();
    }

    /**
     * cancel the bookmark
     * @param context the context
     * @param sectionCode the code
     */
    public static void removeBookmark(Context context, final int sectionCode){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> set = prefs.getStringSet("bookmarks", null);
        if(set != null){
            // 复制一份，直接修改SharedPreferences返回的集合不会被写入
            set = new HashSet<>(set);
            set.remove(String.valueOf(sectionCode));
            Editor editor = prefs.edit();
            editor.putStringSet("bookmarks", set); // 保存删除修改后的结果
            editor.apply();
        }
    }

    /**
     * get all the bookmarks sections
     * @param context the context
     * @return return a list containing all the bookmarks
     */
    public static List<Integer> loadBookmarks(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> set = prefs.getStringSet("bookmarks", null);
        if(set != null){
            List<String> list_temp = new ArrayList<>(set);
            List<Integer> list = new ArrayList<>();
            for(int i = 0; i < list_temp.size(); i++) list.add(Integer.valueOf(list_temp.get(i)));
            Collections.sort(list);
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * save the current location coordinate
     * @param context the context
     * @param latitude the latitude
     * @param longitude the longitude
     * @param altitude the altitude
     */
    public static void saveCurrentLocation(Context context, final double latitude, final double longitude, final double altitude){
        final JSONObject locationInfo = new JSONObject();
        try {
            locationInfo.put("latitude", Double.valueOf(latitude));
            locationInfo.put("longitude", Double.valueOf(longitude));
            locationInfo.put("altitude", Double.valueOf(altitude));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor editor = prefs.edit();
            editor.putString("current_device_location_coordinate", locationInfo.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the latest saved location
     * @param context the context
     * @return if has saved coordinate, return these information; else return the hardcoded defaut coordinate information
     */
    public static HashMap<String, Double> getLatestLocation(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String locationInfo_str = prefs.getString("current_device_location_coordinate", "{}");
        JSONObject locationInfo;
        HashMap<String, Double> map = new HashMap<>();
        try {
            locationInfo = new JSONObject(locationInfo_str);
            if(locationInfo.length() > 0){
                Double latitude = locationInfo.getDouble("latitude");
                Double longitude = locationInfo.getDouble("longitude");
                Double altitude = locationInfo.getDouble("altitude");
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                map.put("altitude", altitude);
            }else{
                map.put("latitude", 21.422564);
                map.put("longitude", 39.826212);
                map.put("altitude", 0.0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }finally{
            return map;
        }
    }

    /**
     * store the latest city name
     * @param context the context
     * @param name the city name
     */
    public static void saveLatestCityName(Context context, String name){
        if(context != null && name != null && !name.equals("")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor editor = prefs.edit();
            editor.putString("latest_city_name", name);
            editor.apply();
        }
    }

    /**
     * return the latest city name
     * @param context the context
     * @return if has city name record; return the latest city name; otherwise return "Mecca"
     */
    public static String getLatestCityName(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("latest_city_name", "Mecca");
    }

    /**
     * save the latest country code
     * @param context the context
     * @param countryCode the latest saved country code
     */
    public static void saveLatestCountryCode(Context context, String countryCode){
        if(countryCode != null && !countryCode.equals("")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor editor = prefs.edit();
            editor.putString("latest_country_code", countryCode.toLowerCase());
            editor.apply();
        }
    }

    /**
     * return the latest country code
     * @param context the context
     * @return if has country code, then return this one; if not, return "CN"
     */
    public static String getLatestCountryCode(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("latest_country_code", "CN").toUpperCase();
    }

    /**
     * store the weixin share type
     * @param context the context
     * @param type the type
     */
    public static void saveWeixinShareType(Context context, String type){
        if(type != null){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor editor = prefs.edit();
            editor.putString("user_push_notification_token", type);
            editor.apply();
        }
    }

    /**
     * get the last weixin share type
     * @param context the context
     * @return return type
     */
    public static String getWeiXinShareType(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("user_push_notification_token", null);
    }

    /**
     * Return the System's langauge
     * @return the System language
     */
    public static String getSystemLanguage(){
        return Locale.getDefault().getLanguage();
    }

    /**
     * Return the versionCode of the application
     * @param context the context
     * @return String
     */
    public static String getVersionCode(Context context){
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return (packInfo.versionName); // 返回versionName
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Mark the database update in this version
     * @param context the context
     */
    public static void markDBUpdate(Context context){
        String versionCode = getVersionCode(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putString(versionCode, "true");
        editor.apply();
    }

    /**
     * Check if the database update in this version
     * @param context the context
     * @return boolean
     */
    public static boolean hasUpdateDBInThisVersion(Context context){
        String versionCode = getVersionCode(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String dbupdated = prefs.getString(versionCode, null);
        return dbupdated != null;
    }


    /**
     * Record user launch times
     * @param context the context
     */
    public static void recordLaunchTimes(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        int times = prefs.getInt("launch_times", 0);
        editor.putInt("launch_times", times + 1);
        editor.apply();
    }

    /**
     * Get user the launch times
     * @param context the context
     * @return int
     */
    public static int getLaunchTimes(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int times = prefs.getInt("launch_times", 0);
        if(times == 0)times = 1;
        return times;
    }

    /**
     * Check if need remind user write a review
     * @param context the context
     * @return boolean
     */
    public static boolean remindWriteReview(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("remind_write_review", true);
    }

    /**
     * Set the flag that never remind user to write a review
     * @param context the context
     */
    public static void setNeverRemindWriteReview(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putBoolean("remind_write_review", false);
        editor.apply();
    }

    /**
     * Update the Pray Time incrementals
     * @param context the context
     * @param incrementals_data_withSecond the new incremental data
     */
    public static void savePrayTimeAdjustSecondDelta(Context context, JSONObject incrementals_data_withSecond){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String old_incrementals_record_json = prefs.getString("pray_time_incrementals", null);
        if(old_incrementals_record_json == null){
            old_incrementals_record_json = "{\"imsak\":0, \"fajr\":0, \"sunrise\":0, \"dhuhr\":0, \"asr\":0, \"sunset\":0, \"maghrib\":0, \"isha\":0}";
        }
        JSONObject old_incrementals_record_jsonObj;
        try {
            old_incrementals_record_jsonObj = new JSONObject(old_incrementals_record_json);
            Iterator<String> iterator = incrementals_data_withSecond.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                try {
                    old_incrementals_record_jsonObj.put(key, incrementals_data_withSecond.get(key));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Editor editor = prefs.edit();
            editor.putString("pray_time_incrementals", old_incrementals_record_jsonObj.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Get the Pray Time incrementals
     * @param context 当前环境
     * @return 时间偏差
     */
    public static JSONObject getPrayTimeAdjustSecondDelta(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject old_incrementals_record_jsonObj = null;
        String old_incrementals_record_json = prefs.getString("pray_time_incrementals", null);
        if(old_incrementals_record_json == null){
            old_incrementals_record_json = "{\"imsak\":0, \"fajr\":0, \"sunrise\":0, \"dhuhr\":0, \"asr\":0, \"sunset\":0, \"maghrib\":0, \"isha\":0}";
        }
        try {
            old_incrementals_record_jsonObj = new JSONObject(old_incrementals_record_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return old_incrementals_record_jsonObj;
    }

    /**
     * Mark the Pray Time status on/off
     * @param context 当前环境
     * @param switch_off_status_data 激活状态记录
     */
    public static void savePrayTimeAlarmActivation(Context context, JSONObject switch_off_status_data){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String alarm_status_json = prefs.getString("pray_time_alarm_on", null);
        if(alarm_status_json == null){
            alarm_status_json = "{\"imsak\":false, \"fajr\":true, \"sunrise\":false, \"dhuhr\":true, \"asr\":true, \"sunset\":true, \"maghrib\":true, \"isha\":true}";
        }
        JSONObject alarm_status_jsonObj;
        try {
            alarm_status_jsonObj = new JSONObject(alarm_status_json);
            Iterator<String> iterator = switch_off_status_data.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                try {
                    alarm_status_jsonObj.put(key, switch_off_status_data.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Editor editor = prefs.edit();
            editor.putString("pray_time_alarm_on", alarm_status_jsonObj.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the Pray time alarm status
     * @param context 当前环境
     * @return JSONObject
     */
    public static JSONObject getPrayTimeAlarmActivation(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject alarm_status_jsonObj = null;
        String alarm_status_json = prefs.getString("pray_time_alarm_on", null);
        if(alarm_status_json == null){
            alarm_status_json = "{\"imsak\":false, \"fajr\":true, \"sunrise\":false, \"dhuhr\":true, \"asr\":true, \"sunset\":true, \"maghrib\":true, \"isha\":true}";
        }
        try {
            alarm_status_jsonObj = new JSONObject(alarm_status_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alarm_status_jsonObj;
    }

    /**
     * Store the calculation method
     * @param context 当前环境
     * @param method_index 索引
     */
    public static void saveCalculationMethod(Context context, int method_index){
        if(method_index >= 0){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor editor = prefs.edit();
            editor.putInt("selected_calculation_method", method_index);
            editor.apply();
        }
    }

    /**
     * Read the existing calculation method
     * @param context 当前环境
     * @return 如果没有指定，返回默认值
     */
    public static int getCalculationMethod(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("selected_calculation_method", 2);
    }

    /**
     * Store the juristic method
     * @param context 当前环境
     * @param method_index 索引
     */
    public static void saveJuristicMethod(Context context, int method_index){
        if(method_index >= 0){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor editor = prefs.edit();
            editor.putInt("selected_juristic_method", method_index);
            editor.apply();
        }
    }

    /**
     * Read the juristic method from the shared preferences
     * @param context 当前环境
     * @return 如果没有指定，返回默认值
     */
    public static int getJuristicMethod(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("selected_juristic_method", 0);
    }

    /**
     * Store the Alarm sound names
     * @param context 当前环境
     * @param new_sound_data 提示语音数据
     */
    public static void saveSelectedAlarmSounds(Context context, JSONObject new_sound_data){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        JSONObject old_sound_data = getSelectedAlarmSounds(context);
        Iterator<String> iterator = new_sound_data.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            try {
                old_sound_data.put(key, new_sound_data.get(key));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        e.putString("alarm_audio_names", old_sound_data.toString());
        e.apply();
    }

    /**
     * Read the Alarm audio names
     * @param context 当前环境
     * @return Return the current saved sounds in JSON object
     */
    public static JSONObject getSelectedAlarmSounds(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject jsonObj = new JSONObject();
        String alarm_audio_json = prefs.getString("alarm_audio_names", null);
        try {
            if(alarm_audio_json == null){
                String[] PRAY_NAMES_SUBS = {"fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "isha"};
                for(int i = 0; i < PRAY_NAMES_SUBS.length; i++){
                    String key = PRAY_NAMES_SUBS[i];
                    if(i == 1 && i == 4){
                        jsonObj.put(key, Integer.valueOf(5));
                    }else{
                        jsonObj.put(key, Integer.valueOf(5));
                    }
                }
            }else{
                jsonObj = new JSONObject(alarm_audio_json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * 保存图书当前页码
     * @param context 当前环境
     * @param book_page_number 保存当前图书的页码
     */
    public static void saveCurrentBookPage(Context context, int book_page_number, int chapter_number, int section_number){
        if(book_page_number <= 0)book_page_number = 1;
        if(chapter_number <= 0)chapter_number = 1;
        if(section_number <= 0)section_number = 1;
        JSONObject pageNumberObj = new JSONObject();
        try {
            pageNumberObj.put("page_number", book_page_number);
            pageNumberObj.put("chapter_number", chapter_number);
            pageNumberObj.put("section_number", section_number);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor e = prefs.edit();
            e.putString("book_page_information", pageNumberObj.toString());
            e.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图书当前的页码
     * @param context 当前环境
     * @return 获取图书当前页码信息以及每页对应的章节标号
     */
    public static JSONObject getCurrentBookPageInfo(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String page_num = prefs.getString("book_page_information", null);
        JSONObject page_num_obj = new JSONObject();
        if(page_num == null){
            try {
                page_num_obj.put("page_number", 1);
                page_num_obj.put("chapter_number", 1);
                page_num_obj.put("section_number", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                page_num_obj = new JSONObject(page_num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return page_num_obj;
    }

    /**
     * 保存图书小节翻译表的后缀名
     * @param context 当前环境
     * @param abbreviation 翻译简称
     */
    public static void saveBookSectionTranslationTablePostfixName(Context context, String abbreviation){
        if(abbreviation != null){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor editor = prefs.edit();
            editor.putString("book_section_translation_table_postfix_name", abbreviation);
            editor.apply();
        }
    }

    /**
     * 获取对应的图书的翻译章节名称和小节翻译简称
     * @param context 当前环境
     * @return 使用MAP返回
     */
    public static Map<String, String> getSuitableChapterAndSectionTranslationPostfixName(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, String> map;
        String table_name = prefs.getString("book_section_translation_table_postfix_name", null);
        if(table_name == null){
            map = new HashMap<>();
            String chapter = TranslationLanguages.getChapterTranslationLanguage().toLowerCase();
            String chapterAbbreviation = "en";
            if(chapter.contains("zh")){
                if(chapter.contains("hans")){
                    chapterAbbreviation = "zh";
                }else{
                    chapterAbbreviation = "tw";
                }
            }else if(chapter.contains("ar")){
                chapterAbbreviation = "ar";
            }
            /* 阅读器默认为1 */
            String sectionAbbreviation = TranslationLanguages.getSectionTranslationLanguage().toLowerCase() + "_1";

            map.put("chapter", chapterAbbreviation);
            map.put("section", sectionAbbreviation);
        }else{
            SQLiteDatabase db = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(context), null, SQLiteDatabase.OPEN_READWRITE);
            Cursor c = db.rawQuery("SELECT COUNT(*) AS count FROM translation_languages WHERE table_postfix = ? LIMIT 1", new String[]{table_name});
            map = null;
            while (c.moveToNext()){
                int n = c.getInt(c.getColumnIndex("count"));
                if(n > 0){
                    map = new HashMap<>();
                    map.put("section", table_name);
                    String[] list = TextUtils.split(table_name, Pattern.quote("_"));
                    String chapterTwoLetterIsoName = list[0];
                    List<String> chapterLanguageList = Arrays.asList(TranslationLanguages.getChapterTranslationLanguages());
                    if(chapterLanguageList.contains(chapterTwoLetterIsoName)){
                        if(chapterTwoLetterIsoName.contains("zh"))
                            chapterTwoLetterIsoName = "zh";
                        map.put("chapter", chapterTwoLetterIsoName);
                    }else{
                        String language = TranslationLanguages.getChapterTranslationLanguage();
                        if(language.contains("zh"))
                            language = "zh";
                        map.put("chapter", language);
                    }
                }
            }
            if (c != null){
                c.close();
            }
            db.close();
        }
        return map;
    }

    /**
     * Record the chosen reciter
     * @param context 当前环境
     * @param reciter_index 选中的reciter名单
     */
    public static void saveSelectedBookReciter(Context context, int reciter_index){
        if(reciter_index > 0){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor e = prefs.edit();
            e.putInt("book_selected_reciter", reciter_index);
            e.apply();
        }
    }

    /**
     * Return the current selected quran audio reciter
     * @return returns the index of the selected reciter
     */
    public static int getSelectedBookReciter(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("book_selected_reciter", 1);
    }

    /**
     * Record the last tafsir page number
     * @param context 当前环境
     * @param page_number 页码
     */
    public static void saveTafsirPage(Context context, int page_number){
        if(page_number > 0){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor e = prefs.edit();
            e.putInt("book_tafsir_page", page_number);
            e.apply();
        }
    }

    /**
     * Return the current tafsir page number
     * @return returns the saved tafsir page number
     */
    public static int getTafsirPage(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("book_tafsir_page", 1);
    }

    /**
     * Store the current user's selected quran version
     * @param context 当前环境
     * @param index the index of available quran versions
     */
    public static void saveSelectedQuranVersion(Context context, int index){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putInt("quran_version_index", index);
        e.apply();
    }

    /**
     * Return the current version of quran version in use
     * @param context 当前环境
     * @return returns the index of the version
     */
    public static int getSelectedQuranVersion(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("quran_version_index", 1);
    }

    /**
     * Store the current user's selected tafsir version
     * @param context 当前环境
     * @param index tafsir下标
     */
    public static void saveSelectedTafsirVersion(Context context, int index){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putInt("tafsir_version_index", index);
        e.apply();
    }

    /**
     * Return the current version of tafsir version in use
     * @param context 当前环境
     * @return returns the index of the version
     */
    public static int getSelectedTafirVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int tafsir_version_index = prefs.getInt("tafsir_version_index", -1);
        if(tafsir_version_index == -1){
            String systemLanguage = UserSettings.getSystemLanguage();
            if (systemLanguage.contains("zh"))
                return 0;
            else if (systemLanguage.contains("ar"))
                return 1;
            tafsir_version_index = 2;
        }
        return tafsir_version_index;
    }

    /**
     * Store the all notification setted up in local
     * @param context 当前环境
     * @param kv 数据
     */
    public static void saveAlarmNotifications(Context context, List<Map<String, Object>> kv){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> array = new ArrayList<>();
        for(int i = 0; i < kv.size(); i++){
            Map<String, Object> map = kv.get(i);
            array.add(map.get("id") + "," + map.get("millisecond") + "," + map.get("padding_flag"));
        }
        String contents = TextUtils.join(".", array);
        Editor editor = prefs.edit();
        editor.putString("alarmed_notification", contents);
        editor.apply();
    }

    /**
     * Fetch the alarmed notification stored in local
     * @param context 当前环境
     * @return Return a list of alarmed notifications
     */
    public static List<Map<String, Object>> getAlarmNotifications(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String saved_contents = prefs.getString("alarmed_notification", "");
        if(saved_contents.equals("")){
            return null;
        }else{
            List<Map<String, Object>> resultArray = new ArrayList<>();
            String[] nids = saved_contents.split(Pattern.quote("."));
            for(String nid : nids){
                Map<String, Object> map = new HashMap<>();
                String[] tmp = nid.split(",");
                map.put("id", Integer.valueOf(tmp[0]));
                map.put("millisecond", Long.valueOf(tmp[1]));
                map.put("padding_flag", Integer.valueOf(tmp[2]));
                resultArray.add(map);
            }
            return resultArray;
        }
    }

    /**
     * Save the city information which the user select by hand
     * @param context the context
     * @param city_iso2char 城市的国家缩写
     * @param city_realmName city_realmName
     * @param city_adminName city_adminName
     * @param city_lat 纬度
     * @param city_lng 经度
     * @param position_in_data_array position_in_data_array
     */
    public static void saveUserSelectedCityInfo(Context context, String city_iso2char, String city_realmName, String city_adminName, Double city_lat, Double city_lng, Integer position_in_data_array){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(city_iso2char);
        jsonArray.put(city_realmName);
        jsonArray.put(city_adminName);
        jsonArray.put(city_lat);
        jsonArray.put(city_lng);
        jsonArray.put(position_in_data_array);
        String contents = jsonArray.toString();
        Editor editor = prefs.edit();
        editor.putString("user_manual_select_city_info", contents);
        editor.apply();
    }

    /**
     * Get the user selected city information
     * @param context the context
     * @return if the user never select city in local database the function will return null
     * if return data is not null the return data will be {iso2: String, province: String, city: String, lat: Double, lng: Double, position_in_data_array: Integer}
     */
    public static Map<String, Object> getUserSelectedCityInfo(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String saved_contents = prefs.getString("user_manual_select_city_info", null);
        if(saved_contents == null){
            return null;
        }else{
            try {
                JSONArray jsonArray = new JSONArray(saved_contents);
                String city_iso2char = jsonArray.getString(0);
                String city_realmName = jsonArray.getString(1);
                String city_adminName = jsonArray.getString(2);
                Double city_lat = jsonArray.getDouble(3);
                Double city_lng = jsonArray.getDouble(4);
                Integer position_in_data_array = jsonArray.getInt(5);
                Map<String, Object> map = new HashMap<>();
                map.put("iso2", city_iso2char);
                map.put("province", city_realmName);
                map.put("city", city_adminName);
                map.put("lat", city_lat);
                map.put("lng", city_lng);
                map.put("position_in_data_array", position_in_data_array);
                return map;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Save the cookies to the user settings
     * @param cookies List<String> type
     * @param domain the domain name
     * @param context 当前环境
     */
    public static void saveCookies(Context context, List<String> cookies, String domain){
        if(cookies == null || cookies.size() == 0 || domain == null || domain.length() == 0){
            return;
        }
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = preference.edit();
        String cookie_string = TextUtils.join(";", cookies.toArray());
        editor.putString(domain, cookie_string);
        editor.apply();
    }

    /**
     * Get the cookies from the shared preferences settings
     * @param context 当前环境
     * @param domain the domain name
     * @return a cookie array separate by ;
     */
    public static String getCookies(Context context, String domain){
        if(domain == null || domain.length() == 0){
            return "";
        }
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(domain, "");
    }

    /**
     * save the login username
     * @param username username saved
     * @param context 当前环境
     */
    public static void saveUsername(Context context, String username){
        if(username == null || username.length() == 0){
            return;
        }
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = preference.edit();
        editor.putString("login_username", username);
        editor.apply();
    }

    /**
     * Return the saved username string from the current device
     * @param context 当前环境
     * @return username string
     */
    public static String getUsername(Context context){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString("login_username", "");
    }

    /**
     * save the login password
     * @param password password saved
     * @param context 当前环境
     */
    public static void savePassword(Context context, String password){
        if(password == null || password.length() == 0){
            return;
        }
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = preference.edit();
        editor.putString("login_password", password);
        editor.apply();
    }

    /**
     * Return the saved password string from the current device
     * @param context 当前环境
     * @return password string
     */
    public static String getPassword(Context context){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString("login_password", "");
    }

    /**
     * Save usecase data
     * @param context 当前环境
     * @param json JSON data
     */
    public static void saveUsecase(Context context, JSONObject json){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = preference.edit();
        editor.putString("save_usecase_for_singleton", json.toString());
        editor.apply();
    }

    /**
     * Return the saved usecase string from the current device
     * @param context 当前环境
     * @return JSONObject
     */
    public static JSONObject getUsecase(Context context){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String json_data = preference.getString("save_usecase_for_singleton", "{}");
        JSONObject json_obj = new JSONObject();
        try {
            json_obj = new JSONObject(json_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_obj;
    }

    /**
     * Save the theme data
     * @param context 当前环境
     * @param index theme的下标
     */
    public static void saveTheme(Context context, int index){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = preference.edit();
        editor.putInt("save_theme_index", index);
        editor.apply();
    }

    /**
     * Return theme
     * @param context 当前环境
     * @return 结果
     */
    public static int getTheme(Context context){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getInt("save_theme_index", 0);
    }

    /**
     * Save the quran displaying mode in the current device
     * @param context 当前环境
     * @param mode 模式
     */
    public static void saveQuranDisplayMode(Context context, int mode){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = preference.edit();
        editor.putInt("quran_display_mode", mode);
        editor.apply();
    }

    /**
     * Get the current quran displaying mode
     * @param context 当前环境
     * @return 模式
     */
    public static int getQuranDisplayMode(Context context){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getInt("quran_display_mode", 0);
    }

    /**
     * 保存位置信息
     * @param context 当前环境
     * @param position 位置信息
     */
    public static void saveRamadanLocation(Context context, String position){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = preference.edit();
        editor.putString("ramadan_latlng_location", position);
        editor.apply();
    }

    /**
     * Return the ramadan position info
     * @param context 当前环境
     * @return 位置信息，默认为34.22/108.95
     */
    public static String getRamadanLocation(Context context){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString("ramadan_latlng_location", "34.22/108.95");
    }

    /**
     * 保存斋月位置的城市名称
     * @param context 当前环境
     * @param cityname 城市名称
     */
    public static void saveRamadanCityName(Context context, String cityname){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = preference.edit();
        editor.putString("ramadan_city_name", cityname);
        editor.apply();
    }

    /**
     * 获取斋月所在的城市的简称
     * @param context 当前环境
     * @return 城市名称
     */
    public static String getRamadanCityName(Context context){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString("ramadan_city_name", "陕西省西安市雁塔区");
    }

    /**
     * Save the names of the downloaded Quran audio
     * @param context 当前环境
     * @param names the stringset of the names
     * @param reciter_index reciter index
     */
    public static void saveDownloadedQuranAudioIndex(Context context, Set<String> names, int reciter_index){
        SharedPreferences preferences = context.getSharedPreferences("DownloadedQuranAudioData" + reciter_index, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.clear();
        editor.putStringSet("quran_audio", names);
        editor.apply();
    }

    /**
     * Return the saved downloaded Quran Audio index
     * @param context 当前环境
     * @param reciter_index reciter index
     * @return Result
     */
    public static Set<String> getDownloadedQuranAudioIndex(Context context, int reciter_index){
        SharedPreferences preferences = context.getSharedPreferences("DownloadedQuranAudioData" + reciter_index, Context.MODE_PRIVATE);
        return preferences.getStringSet("quran_audio", null);
    }

    /**
     * Set isFirst boolean value when first run this application
     * @param context 当前环境
     */
    public static void setIsFirstLauchSP(Context context){
        SharedPreferences preferences = context.getSharedPreferences("isFirstLauch", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("isFirstLauch", false);
        editor.apply();
    }

    /**
     * Get isFirst sharedpreference data
     * @param context 当前环境
     * @return 结果
     */
    public static boolean getIsFirstLauchSP(Context context){
        SharedPreferences preferences = context.getSharedPreferences("isFirstLauch", Context.MODE_PRIVATE);
        return preferences.getBoolean("isFirstLauch", true);
    }

    /**
     * Set isFirst boolean value when view default launch page first time
     * @param context 当前环境
     */
    public static void setIsFirst(Context context){
        SharedPreferences preferences = context.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("isFirst", false);
        editor.apply();
    }

    /**
     * Get isFirst sharedpreference data
     * @param context 当前环境
     * @return 结果
     */
    public static boolean getIsFirst(Context context){
        SharedPreferences preferences = context.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
        return preferences.getBoolean("isFirst", true);
    }

    /**
     * 保存广告信息刷新日期
     * @param context 当前环境
     * @param date 保存日期
     */
    public static void saveAdvertisingUpdateTime(Context context, String date){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putString("advertising_update_time", date);
        editor.apply();
    }

    /**
     * 获取广告信息刷新日期
     * @param context 当前环境
     * @return 获取日期
     */
    public static String getAdvertisingUpdateTime(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("advertising_update_time", "");
    }
}
