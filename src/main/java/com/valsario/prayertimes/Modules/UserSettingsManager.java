/*
 * Each getter reads the default preferences afresh and each setter writes with apply. A value is
 * therefore visible to the next read in this process at once, while the disk write happens in the
 * background. Structured values are stored as JSON text. getJSON turns a missing or unparsable
 * string into an empty object, so readers fall back to their defaults. Per-prayer getters always
 * return all seven names in a fixed order with defaults filled in. Their savers merge only the
 * entries they are given. Most keys start with old_, but the city and country keys do not.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The user's settings and state, kept in the default SharedPreferences. City name and country code
 * share their keys and defaults with v3's UserSettings, so both versions see the same place.
 */
public class UserSettingsManager {

    // status of the main menu's prayer button
    public static final String Main_Menu_Pray_Button_Start = "start";
    /**
     * Together with Main_Menu_Pray_Button_Start, these are the status strings stored per prayer
     * for the main menu button.
     */
    public static final String Main_Menu_Pray_Button_Finish = "finish";
    public static final String Main_Menu_Pray_Button_Disappear = "disappear";

    /**
     * Sunset is left out here: the button tracks six prayers. ALL_PRAYERS keeps sunset for the
     * per-prayer maps, and its order must match the defaults arrays passed to getPrayerInts.
     */
    private static final String[] BUTTON_PRAYERS = {"fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha"};
    private static final String[] ALL_PRAYERS = {"fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "isha"};

    /**
     * No SharedPreferences instance is cached here; every access asks PreferenceManager for it.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static JSONObject getJSON(Context context, String key) {
        // A missing key or text that is not a JSON object yields an empty object, so every later
        // opt lookup returns its default.
        String s = prefs(context).getString(key, null);
        if (s != null) {
            try {
                return new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    // main menu button

    /**
     * One entry per prayer of the button, each with "status" and, once saved, "date".
     * Every prayer starts at Main_Menu_Pray_Button_Start.
     */
    public static LinkedHashMap<String, HashMap<String, Object>> getMainImageButtonStatus(Context context) {
        // With nothing saved, stored is empty and each of the six prayers comes back with status
        // start and no date.
        JSONObject stored = getJSON(context, "old_main_button_status");
        LinkedHashMap<String, HashMap<String, Object>> map = new LinkedHashMap<>();
        for (String name : BUTTON_PRAYERS) {
            HashMap<String, Object> info = new HashMap<>();
            JSONObject s = stored.optJSONObject(name);
            // A saved entry without a status string also falls back to start.
            info.put("status", s != null ? s.optString("status", Main_Menu_Pray_Button_Start) : Main_Menu_Pray_Button_Start);
            if (s != null && s.has("date")) {
                // The date was saved as milliseconds since the epoch by saveMainImageButtonStatus
                // and is rebuilt into a Date here.
                info.put("date", new Date(s.optLong("date")));
            }
            map.put(name, info);
        }
        return map;
    }

    /**
     * Replaces the whole stored object, so prayers missing from info lose their saved status and
     * read back as start.
     */
    public static void saveMainImageButtonStatus(Context context, LinkedHashMap<String, HashMap<String, Object>> info) {
        JSONObject obj = new JSONObject();
        try {
            for (String name : info.keySet()) {
                JSONObject item = new JSONObject();
                for (String k : info.get(name).keySet()) {
                    Object v = info.get(name).get(k);
                    // Dates become millisecond longs so the getter can rebuild them; other values
                    // are stored as they are.
                    item.put(k, v instanceof Date ? ((Date) v).getTime() : v);
                }
                obj.put(name, item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putString(context, "old_main_button_status", obj.toString());
    }

    // location

    /**
     * {latitude, longitude, altitude}, or null while no location was saved.
     */
    public static Double[] getLatestLocation(Context context) {
        String s = prefs(context).getString("old_latest_location", null);
        if (s == null) {
            return null;
        }
        // Stored as "lat,lon,alt", for example "21.42,39.82,277.0". Double concatenation always
        // writes a dot for decimals, so commas only separate the three values.
        String[] parts = s.split(",");
        return new Double[]{Double.valueOf(parts[0]), Double.valueOf(parts[1]), Double.valueOf(parts[2])};
    }

    public static void saveLatestLocation(Context context, double latitude, double longitude, double altitude) {
        putString(context, "old_latest_location", latitude + "," + longitude + "," + altitude);
    }

    public static String getLatestCityName(Context context) {
        return prefs(context).getString("latest_city_name", "Mecca");
    }

    public static void saveLatestCityName(Context context, String name) {
        // A null or empty name is ignored, so the last saved city, or Mecca, stays.
        if (name != null && !name.equals("")) {
            putString(context, "latest_city_name", name);
        }
    }

    public static String getLatestCountryCode(Context context) {
        // The code is saved lowercase and read back uppercase: "cn" is returned as "CN".
        return prefs(context).getString("latest_country_code", "CN").toUpperCase();
    }

    public static void saveLatestCountryCode(Context context, String countryCode) {
        if (countryCode != null && !countryCode.equals("")) {
            putString(context, "latest_country_code", countryCode.toLowerCase());
        }
    }

    // calculation

    /**
     * {calculation method 0-6, juristic method 0-1}; ISNA and Shafii by default.
     */
    public static int[] getCalculationMethods(Context context) {
        SharedPreferences p = prefs(context);
        return new int[]{p.getInt("old_calculation_method", 2), p.getInt("old_juristic_method", 0)};
    }

    public static void saveCalculationMethods(Context context, int calculationMethod, int juristicMethod) {
        prefs(context).edit().putInt("old_calculation_method", calculationMethod)
                .putInt("old_juristic_method", juristicMethod).apply();
    }

    public static Boolean getNeedUpdatePrayerTimes(Context context) {
        // Only setNeedUpdatePrayerTimes writes this flag, and it only ever writes true.
        return prefs(context).getBoolean("old_need_update_prayer_times", false);
    }

    public static void setNeedUpdatePrayerTimes(Context context) {
        prefs(context).edit().putBoolean("old_need_update_prayer_times", true).apply();
    }

    // per prayer values: one entry for each of the seven names

    private static LinkedHashMap<String, Integer> getPrayerInts(Context context, String key, int[] defaults) {
        JSONObject stored = getJSON(context, key);
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        // Stored {"asr":5} with zero defaults gives asr 5 and 0 for the other six. Defaults are
        // matched by index, so each array needs seven entries.
        for (int i = 0; i < ALL_PRAYERS.length; i++) {
            map.put(ALL_PRAYERS[i], stored.optInt(ALL_PRAYERS[i], defaults[i]));
        }
        return map;
    }

    /**
     * Merges the given entries into what is stored.
     */
    private static void mergePrayerInts(Context context, String key, HashMap<String, Integer> info) {
        // Entries not named in info keep their stored values.
        JSONObject stored = getJSON(context, key);
        try {
            for (String name : info.keySet()) {
                stored.put(name, info.get(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putString(context, key, stored.toString());
    }

    /**
     * Minutes added to each prayer's start; 0 by default.
     */
    public static LinkedHashMap<String, Integer> getPrayTimeAdjustMinuteDelta(Context context) {
        // new int[7] is seven zeros.
        return getPrayerInts(context, "old_pray_time_adjust_minute", new int[7]);
    }

    public static void savePrayTimeAdjustMinuteDelta(Context context, HashMap<String, Integer> info) {
        mergePrayerInts(context, "old_pray_time_adjust_minute", info);
    }

    /**
     * Minutes of the reminder before each prayer (0 or less); 0 by default.
     */
    public static LinkedHashMap<String, Integer> getPrayTimeAlarmAdjustMinuteDelta(Context context) {
        return getPrayerInts(context, "old_pray_time_alarm_adjust_minute", new int[7]);
    }

    public static void savePrayTimeAlarmAdjustMinuteDelta(Context context, HashMap<String, Integer> info) {
        mergePrayerInts(context, "old_pray_time_alarm_adjust_minute", info);
    }

    /**
     * 1 when the prayer's alarm is on; all but sunrise are on by default, as in v3.
     */
    public static LinkedHashMap<String, Integer> getPrayTimeAlarmActivation(Context context) {
        // Index 1 in the defaults is sunrise, the one alarm that is off.
        return getPrayerInts(context, "old_pray_time_alarm_on", new int[]{1, 0, 1, 1, 1, 1, 1});
    }

    public static void savePrayTimeAlarmActivation(Context context, HashMap<String, Integer> info) {
        mergePrayerInts(context, "old_pray_time_alarm_on", info);
    }

    // alarms

    /**
     * The scheduled alarms {"id", "millisecond", "padding_flag"}, or null if none were saved.
     */
    public static ArrayList<HashMap<String, Object>> getAlarmNotifications(Context context) {
        String s = prefs(context).getString("old_alarm_notifications", null);
        // Null means nothing was ever saved. An empty list means an empty array was saved.
        if (s == null) {
            return null;
        }
        ArrayList<HashMap<String, Object>> alarms = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(s);
            for (int i = 0; i < arr.length(); i++) {
                // Each element must carry id, millisecond and padding_flag with those types. A
                // malformed element stops the loop, and only the alarms read before it are
                // returned.
                JSONObject o = arr.getJSONObject(i);
                HashMap<String, Object> alarm = new HashMap<>();
                alarm.put("id", o.getInt("id"));
                alarm.put("millisecond", o.getLong("millisecond"));
                alarm.put("padding_flag", o.getInt("padding_flag"));
                alarms.add(alarm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alarms;
    }

    public static void saveAlarmNotifications(Context context, ArrayList<HashMap<String, Object>> alarms) {
        JSONArray arr = new JSONArray();
        for (HashMap<String, Object> alarm : alarms) {
            // Each map becomes one JSON object. Its values must be numbers for the getter's getInt
            // and getLong to read them back.
            arr.put(new JSONObject(alarm));
        }
        putString(context, "old_alarm_notifications", arr.toString());
    }

    /**
     * {prayer name: sound index 0-10}; a prayer never chosen has no entry.
     */
    public static JSONObject getSelectedAlarmSound(Context context) {
        return getJSON(context, "old_selected_alarm_sound");
    }

    public static void saveSelectedAlarmSound(Context context, String prayerName, int index) {
        // Reads, changes one key and writes back; saving the same prayer again replaces its index.
        JSONObject obj = getSelectedAlarmSound(context);
        try {
            obj.put(prayerName, index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putString(context, "old_selected_alarm_sound", obj.toString());
    }

    // data

    /**
     * The version code whose data was last installed; 0 before the first.
     */
    public static int getUpdatedVersionCode(Context context) {
        return prefs(context).getInt("old_updated_version_code", 0);
    }

    public static void saveUpdatedVersionCode(Context context, int versionCode) {
        prefs(context).edit().putInt("old_updated_version_code", versionCode).apply();
    }

    // Quran

    /**
     * "title=subtitle" text sizes of the reader.
     */
    public static String getFontTextSize(Context context) {
        // The caller gets both sizes in one string: the default means title 40, subtitle 20, split
        // on "=".
        return prefs(context).getString("old_quran_font_text_size", "40=20");
    }

    public static void saveFontTextSize(Context context, int titleSize, int subtitleSize) {
        putString(context, "old_quran_font_text_size", titleSize + "=" + subtitleSize);
    }

    public static int getQuranNoteFontSize(Context context) {
        return prefs(context).getInt("old_quran_note_font_size", 17);
    }

    public static void saveQuranNoteFontSize(Context context, int size) {
        prefs(context).edit().putInt("old_quran_note_font_size", size).apply();
    }

    /**
     * {"chapter": section}, one bookmark per chapter.
     */
    public static JSONObject getQuranBookmark(Context context) {
        return getJSON(context, "old_quran_bookmark");
    }

    public static void saveQuranBookmark(Context context, int chapter, int section) {
        JSONObject obj = getQuranBookmark(context);
        try {
            // The chapter number is a string key, so a new bookmark in the same chapter replaces
            // the old section.
            obj.put(String.valueOf(chapter), section);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putString(context, "old_quran_bookmark", obj.toString());
    }

    public static void removeQuranBookmark(Context context, int chapter, int section) {
        JSONObject obj = getQuranBookmark(context);
        // Drops the chapter's entry; a chapter without a bookmark leaves the stored object
        // unchanged.
        obj.remove(String.valueOf(chapter));
        putString(context, "old_quran_bookmark", obj.toString());
    }

    /**
     * Chapters whose notes were checked since the launch.
     */
    public static ArrayList<Integer> getCheckQuranNoteUpdate(Context context) {
        ArrayList<Integer> list = new ArrayList<>();
        try {
            // With nothing saved the default "[]" yields an empty list. Unparsable text yields the
            // chapters read so far.
            JSONArray arr = new JSONArray(prefs(context).getString("old_quran_note_checked", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveQuranNoteUpdate(Context context, Integer chapter) {
        ArrayList<Integer> list = getCheckQuranNoteUpdate(context);
        // Keeps the list free of duplicates, so each chapter is stored at most once.
        if (!list.contains(chapter)) {
            list.add(chapter);
        }
        putString(context, "old_quran_note_checked", new JSONArray(list).toString());
    }

    public static void cleanQuranNoteUpdate(Context context) {
        // Writes an empty array, so the getter returns an empty list.
        putString(context, "old_quran_note_checked", "[]");
    }
}
