/*
 * Wraps one SQLite database file that ships inside the app's assets, and reads and writes its
 * chapter, section, note, mosque, prayer-day and tip tables. A caller must construct the helper
 * with a Context and call openDB before any other instance method: openDB copies the bundled file
 * into the app's database directory on first use, then stores the open handle in the shared db
 * field that every query uses. Most readers build SQL by string concatenation, walk a Cursor, and
 * return each row as a HashMap of strings. closeDB releases the handle; a later query needs
 * another openDB.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.io.IOUtils;

public class SQLiteHelper {

    /**
     * Used only by openDB to resolve the database path and reach the assets; the constructor
     * stores it and nothing else.
     */
    Context currentContext;
    /**
     * Set by openDB to the on-disk database location; it holds the copy made from the asset, not
     * the asset itself.
     */
    File databaseFile;
    /**
     * The single open handle that every query and write shares; it is assigned only in openDB, so
     * calling a query method before openDB has no handle to use.
     */
    SQLiteDatabase db;

    public SQLiteHelper(Context c) {
        currentContext = c;
    }

    /**
     * Ensures the database file exists and then opens it for reading and writing, replacing any
     * handle already held in db.
     */
    public void openDB() {
        String dbName = "TimeAndBeaconDatabase.sqlite3";
        databaseFile = currentContext.getDatabasePath(dbName);
        // The asset is copied only when no file exists yet, so a file already on the device is
        // kept as it is and later changes to the bundled asset never reach it.
        if (!databaseFile.exists()) {
            try {
                copyDatabase(currentContext, dbName, databaseFile);
            } catch (IOException e) {
                // A failed copy is rethrown unchecked, so openDB ends without assigning db;
                // copyDatabase has already deleted the partial file, so the next openDB tries the
                // copy again.
                throw new RuntimeException("Error creating source database", e);
            }
        }
        db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Runs one SQL statement that returns no rows. An SQLiteException is logged and then dropped,
     * so the caller gets no sign that the statement failed.
     */
    public void exeQSL(String sql) {
        try {
            this.db.execSQL(sql);
        }
        catch (SQLiteException e) {
            Log.d("exe sql error", String.valueOf(e));
        }
    }

    /**
     * After this, every query method fails until openDB is called again.
     */
    public void closeDB() { db.close(); }

    /**
     * Returns chapters as maps keyed chapter_id, name, name_local and section_count. A cNum of 0
     * means no filter, so every chapter is returned; any other value returns only that chapter, or
     * an empty list if it does not exist.
     */
    public ArrayList<HashMap<String,String>> getChapters(int cNum) {
        ArrayList<HashMap<String,String>> arr = new ArrayList<HashMap<String, String>>();
        String sql = "select chapter_id, name, name_cn, section_count from chapters";
        if (cNum != 0)
            sql += " where chapter_id = " + cNum;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int chapter_id = cursor.getInt(0);
            String name = cursor.getString(1);
            // The name_cn column is handed out under the key name_local, so callers read it by
            // that name.
            String name_local = cursor.getString(2);
            int section_count = cursor.getInt(3);
            HashMap<String,String> dict = new HashMap<>();
            dict.put("chapter_id", String.valueOf(chapter_id));
            dict.put("name", name);
            dict.put("name_local", name_local);
            dict.put("section_count", String.valueOf(section_count));
            arr.add(dict);
        }
        cursor.close();
        return arr;
    }

    /**
     * Returns the sections of chapter cNum in section_id order. An sNum of 0 returns the whole
     * chapter; otherwise only the matching section_number, or an empty list if it is absent.
     */
    public ArrayList<HashMap<String,String>> getSection(int cNum, int sNum) {
        ArrayList<HashMap<String,String>> arr = new ArrayList<HashMap<String, String>>();
        String sql = "select chapter_id, text, text_cn, section_number from sections where chapter_id = " + cNum;
        if (sNum != 0)
            sql += " and section_number = " + sNum;
        sql  += " order by section_id";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int chapter_id = cursor.getInt(0);
            String text = cursor.getString(1);
            String text_local = cursor.getString(2);
            int section_number = cursor.getInt(3);
            HashMap<String,String> dict = new HashMap<>();
            dict.put("chapter_id", String.valueOf(chapter_id));
            dict.put("text", text);
            dict.put("text_local", text_local);
            // Zero-pads the section number to three digits, so 7 becomes "007" and 114 stays
            // "114"; callers get the same width as the "000" that getTesmiSection produces.
            dict.put("section_number", String.format("%03d", section_number));
            arr.add(dict);
        }
        cursor.close();
        return arr;
    }

    /**
     * Reads the row with chapter_id 1 and section_id 1 and labels it section "000". It returns an
     * empty map if that row is missing; if several rows match, the last one read fills the map.
     */
    public HashMap<String,String> getTesmiSection() {
        HashMap<String,String> info = new HashMap<>();
        String sql = "select chapter_id, text, text_cn, section_number from sections where chapter_id = 1 and section_id = 1";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int chapter_id = cursor.getInt(0);
            String text = cursor.getString(1);
            String text_local = cursor.getString(2);
            int section_number = cursor.getInt(3);
            info.put("chapter_id", String.valueOf(chapter_id));
            info.put("text", text);
            info.put("text_local", text_local);
            // The stored section_number is read but not used; the key is always set to "000".
            info.put("section_number", "000");
        }
        cursor.close();
        return info;
    }

    /**
     * Returns the name_cn of one chapter, or an empty string if no chapter matches. If several
     * rows matched, the last one read would win.
     */
    public String getName_cnFromChapters(int chapter_id) {
        String name_cn = "";
        String sql = "select name_cn from chapters where chapter_id = " + chapter_id;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext())
            name_cn = cursor.getString(0);
        cursor.close();
        return name_cn;
    }

    /**
     * Returns every chapter's name_cn in the order the table yields rows, because the query has no
     * order by.
     */
    public ArrayList<String> getAllName_cnFromChapters() {
        ArrayList<String> list = new ArrayList<>();
        String sql = "select name_cn from chapters";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String chapterName = cursor.getString(0);
            list.add(chapterName);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the note for one chapter and section_number as a map of its twelve columns. The map
     * is empty when no note exists; when several rows match, each row overwrites the keys, so the
     * last row read wins.
     */
    public HashMap<String,String> getSectionNotesWithChapter(int chapter, int section) {
        HashMap<String,String> dict = new HashMap<>();
        String sql = "select _id, createdAt, updatedAt, section_number, section_id, chapter_id, author, lan, summary, honorific, title, content from section_notes where chapter_id = " + chapter + " and section_number = " + section;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String _id = cursor.getString(0);
            String createdAt = cursor.getString(1);
            String updatedAt = cursor.getString(2);
            // These three integer columns are turned back into strings below, so a caller sees "3"
            // rather than a number.
            Integer section_number = cursor.getInt(3);
            Integer section_id = cursor.getInt(4);
            Integer chapter_id = cursor.getInt(5);
            String author = cursor.getString(6);
            String lan = cursor.getString(7);
            String summary = cursor.getString(8);
            String honorific = cursor.getString(9);
            String title = cursor.getString(10);
            String content = cursor.getString(11);
            dict.put("_id", _id);
            dict.put("createdAt", createdAt);
            dict.put("updatedAt", updatedAt);
            dict.put("section_number", String.valueOf(section_number));
            dict.put("section_id", String.valueOf(section_id));
            dict.put("chapter_id", String.valueOf(chapter_id));
            dict.put("author", author);
            dict.put("lan", lan);
            dict.put("summary", summary);
            dict.put("honorific", honorific);
            dict.put("title", title);
            dict.put("content", content);
        }
        cursor.close();
        return dict;
    }

    /**
     * Writes each note map as one row of section_notes, in list order. Each insert runs on its
     * own, so if one fails, the notes before it stay written.
     */
    public void saveQuranSectionNote(ArrayList<HashMap<String,String>> notes) {
        for (int i = 0; i < notes.size(); i++) {
            HashMap<String,String> note = notes.get(i);
            String _id = note.get("_id");
            String createdAt = note.get("createdAt");
            String updatedAt = note.get("updatedAt");
            String section_number = note.get("section_number");
            String section_id = note.get("section_id");
            String chapter_id = note.get("chapter_id");
            String author = note.get("author");
            String lan = note.get("lan");
            String summary = note.get("summary");
            String honorific = note.get("honorific");
            String title = note.get("title");
            String content = note.get("content");
            // "insert or replace" overwrites any existing row that clashes on a unique constraint,
            // so saving the same note twice updates it instead of adding a duplicate.
            String sql = "insert or replace into section_notes (_id, createdAt, updatedAt, section_number, section_id, chapter_id, author, lan, summary, honorific, title, content) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            db.execSQL(sql, new String[]{_id,createdAt, updatedAt, section_number,section_id, chapter_id, author, lan, summary,honorific, title, content});
        }
    }

    /**
     * Creates or updates the days row for one year, month and day. year, month and day must be
     * Integer values, latitude, longitude and altitude must be Double values, and timezone must be
     * a String; a value of another type throws ClassCastException. Each prayer's start and
     * duration is optional.
     */
    public void savePrayTime(HashMap<String,Object> prayTimesInfo) {
        Integer year = (Integer) prayTimesInfo.get("year");
        Integer month = (Integer) prayTimesInfo.get("month");
        Integer day = (Integer) prayTimesInfo.get("day");
        String timezone = (String) prayTimesInfo.get("timezone");
        Double latitude = (Double) prayTimesInfo.get("latitude");
        Double longitude = (Double) prayTimesInfo.get("longitude");
        Double altitude = (Double) prayTimesInfo.get("altitude");
        System.out.println("----timezone = " + timezone + "----latitude =  " + latitude + "----longitude =  " + longitude + "----altitude =  " + altitude);
        // A missing start becomes "" and a missing duration becomes 0; both act as "not supplied"
        // in the update branch below.
        String fajr_start = "";
        if (prayTimesInfo.containsKey("fajr_start"))
            fajr_start = (String) prayTimesInfo.get("fajr_start");
        Integer fajr_duration = 0;
        if (prayTimesInfo.containsKey("fajr_duration"))
            fajr_duration = ((Integer) prayTimesInfo.get("fajr_duration")).intValue();
        String dhuhr_start = "";
        if (prayTimesInfo.containsKey("dhuhr_start"))
            dhuhr_start = (String) prayTimesInfo.get("dhuhr_start");
        Integer dhuhr_duration = 0;
        if (prayTimesInfo.containsKey("dhuhr_duration"))
            dhuhr_duration = ((Integer) prayTimesInfo.get("dhuhr_duration")).intValue();
        String asr_start = "";
        if (prayTimesInfo.containsKey("asr_start"))
            asr_start = (String) prayTimesInfo.get("asr_start");
        Integer asr_duration = 0;
        if (prayTimesInfo.containsKey("asr_duration"))
            asr_duration = ((Integer) prayTimesInfo.get("asr_duration")).intValue();
        String maghrib_start = "";
        if (prayTimesInfo.containsKey("maghrib_start"))
            maghrib_start = (String) prayTimesInfo.get("maghrib_start");
        Integer maghrib_duration = 0;
        if (prayTimesInfo.containsKey("maghrib_duration"))
            maghrib_duration = ((Integer) prayTimesInfo.get("maghrib_duration")).intValue();
        String isha_start = "";
        if (prayTimesInfo.containsKey("isha_start"))
            isha_start = (String) prayTimesInfo.get("isha_start");
        Integer isha_duration = 0;
        if (prayTimesInfo.containsKey("isha_duration"))
            isha_duration = ((Integer) prayTimesInfo.get("isha_duration")).intValue();
        // Checks whether a row exists for the date; hasCount is the only result used, and the
        // columns read inside the loop are only printed.
        String sql = "select * from days where year = " + year + " and month = " + month + " and day = " + day + " limit 1";
        System.out.println("sqlite_query: " + sql);
        Cursor cursor = db.rawQuery(sql, null);
        boolean hasCount = false;
        while (cursor.moveToNext()) {
            System.out.println("cursor.getIn(2) = " + cursor.getInt(2));
            System.out.println("cursor.getIn(3) = " + cursor.getInt(3));
            System.out.println("cursor.getIn(4) = " + cursor.getInt(4));
            Integer completed = cursor.getInt(2);
            Integer not_completion = cursor.getInt(3);
            Integer completion_percent = cursor.getInt(4);
            hasCount = true;
        }
        cursor.close();
        // With no row yet, all seventeen values are inserted, including the empty strings and
        // zeros that stand for missing prayers.
        if (!hasCount) {
            String intsetSql = "insert or replace into days (year, month, day, timezone, latitude, longitude, altitude, fajr_start, fajr_duration, dhuhr_start, dhuhr_duration, asr_start, asr_duration, maghrib_start, maghrib_duration, isha_start, isha_duration) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            db.execSQL(intsetSql, new Object[]{year, month, day, timezone, latitude, longitude, altitude, fajr_start, fajr_duration, dhuhr_start, dhuhr_duration, asr_start, asr_duration, maghrib_start, maghrib_duration, isha_start, isha_duration});
            System.out.println("------intset days =   " + intsetSql);
        }
        else {
            // With an existing row, location fields are always overwritten, but a prayer field is
            // set only when it was supplied. For example, if only fajr_start is given, the
            // statement becomes "update days set timezone = ?, latitude = ?, longitude = ?,
            // altitude = ?, fajr_start = ? where year = ? and month = ? and day = ?". A duration
            // of 0 or an empty start therefore can never clear a stored value.
            ArrayList<Object> args = new ArrayList<>();
            String sqls = "update days set timezone = ?, latitude = ?, longitude = ?, altitude = ?";
            args.add(timezone);
            args.add(latitude);
            args.add(longitude);
            args.add(altitude);
            if (fajr_start.length() != 0) {
                sqls += ", fajr_start = ?";
                args.add(fajr_start);
            }
            if (fajr_duration != 0) {
                sqls += ", fajr_duration = ?";
                args.add(fajr_duration);
            }
            if (dhuhr_start.length() != 0) {
                sqls += ", dhuhr_start = ?";
                args.add(dhuhr_start);
            }
            if (dhuhr_duration != 0) {
                sqls += ", dhuhr_duration = ?";
                args.add(dhuhr_duration);
            }
            if (asr_start.length() != 0) {
                sqls += ", asr_start = ?";
                args.add(asr_start);
            }
            if (asr_duration != 0) {
                sqls += ", asr_duration = ?";
                args.add(asr_duration);
            }
            if (maghrib_start.length() != 0) {
                sqls += ", maghrib_start = ?";
                args.add(maghrib_start);
            }
            if (maghrib_duration != 0) {
                sqls += ", maghrib_duration = ?";
                args.add(maghrib_duration);
            }
            if (isha_start.length() != 0) {
                sqls += ", isha_start = ?";
                args.add(isha_start);
            }
            if (isha_duration != 0) {
                sqls += ", isha_duration = ?";
                args.add(isha_duration);
            }
            // The three date arguments go last because the where placeholders come after every set
            // placeholder; args must stay in the same order as the question marks.
            sqls += " where year = ? and month = ? and day = ?";
            args.add(year);
            args.add(month);
            args.add(day);
            System.out.println("------update days =  " + sqls);
            db.execSQL(sqls, args.toArray());
        }
        // Reads the days row for one fixed date and prints its columns to standard output; nothing
        // here affects what was saved or what the method produces.
        String selectSql = "select * from days where year = 2016 and month = 3 and day = 24 limit 1";
        Cursor c = db.rawQuery(selectSql, null);
        while (c.moveToNext()) {
            String timezone1 = c.getString(c.getColumnIndex("timezone"));
            Double latitude1 = c.getDouble(c.getColumnIndex("latitude"));
            Double longitude1 = c.getDouble(c.getColumnIndex("longitude"));
            Double altitude1 = c.getDouble(c.getColumnIndex("altitude"));
            String fajr_start1 = c.getString(c.getColumnIndex("fajr_start"));
            Integer fajr_duration1 = c.getInt(c.getColumnIndex("fajr_duration"));
            String dhuhr_start1 = c.getString(c.getColumnIndex("dhuhr_start"));
            Integer dhuhr_duration1 = c.getInt(c.getColumnIndex("dhuhr_duration"));
            String asr_start1 = c.getString(c.getColumnIndex("asr_start"));
            Integer asr_duration1 = c.getInt(c.getColumnIndex("asr_duration"));
            String maghrib_start1 = c.getString(c.getColumnIndex("maghrib_start"));
            Integer maghrib_duration1 = c.getInt(c.getColumnIndex("maghrib_duration"));
            String isha_start1 = c.getString(c.getColumnIndex("isha_start"));
            Integer isha_duration1 = c.getInt(c.getColumnIndex("isha_duration"));
            System.out.println("timezone1 =  " + timezone1 + "  latitude1 =   " + latitude1 + "  longitude =  " + longitude1 + "  altitude =  " + altitude1 + "  fajr_start =   " + fajr_start1 + "  fajr_duration =   " + fajr_duration1 + "  dhuhr_start =   " + dhuhr_start1 + "  dhuhr_duration =   " + dhuhr_duration1);
            System.out.println("asr_start =  " + asr_start1 + "  asr_duration =   " + asr_duration1 + "  maghrib_start =  " + maghrib_start1 + "  maghrib_duration =   " + maghrib_duration1 + "  isha_start =   " + isha_start1 + "  isha_duration =  " + isha_duration1);
        }
        c.close();

    }

    /**
     * Looks up the stored start time of one prayer on the calendar date of date, and parses it
     * with the same pattern used to format date. It returns null for an unknown prayer name, for a
     * missing row, for an empty start string, and when parsing fails.
     */
    public Date getPrayClickedTime(Date date, String prayName) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZZ");
        String str = dateFormat.format(date);
        // The fixed-width prefix of the formatted string gives the date parts, for example
        // "2016-03-24T..." gives "2016", "03" and "24". SQLite reads the unquoted "03" as the
        // number 3, so it matches an integer month column.
        String year = str.substring(0, 4);
        String month = str.substring(5,7);
        String day = str.substring(8,10);

        System.out.println("year + month + day = " + year+month+day);
        // The prayer name is put into the SQL as part of a column name, so only the five accepted
        // names may reach the query.
        if (!isPrayName(prayName))
            return null;
        String sql = "select " + prayName + "_start from days where year = " + year + " and month = " + month + " and day = " + day + " limit 1 ";
        System.out.println("select sql =" + sql);
        Cursor cursor = db.rawQuery(sql, null);
        Date d = null;
        while (cursor.moveToNext()){
            String prayStartTime = cursor.getString(0);
            System.out.println("date string: " + prayStartTime);
            if (prayStartTime.equals("")) {
                cursor.close();
                return null;
            }
            // A ParseException is only printed, which leaves d as null or as the value parsed from
            // an earlier row.
            try {
                d = dateFormat.parse(prayStartTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        System.out.println("d =  " + d);
        return d;
    }

    /**
     * Accepts only fajr, dhuhr, asr, maghrib and isha, ignoring letter case, so "Fajr" passes and
     * builds the column Fajr_start. SQLite column names are not case-sensitive, so that column
     * still matches.
     */
    private static boolean isPrayName(String prayName) {
        String[] names = {"fajr", "dhuhr", "asr", "maghrib", "isha"};
        for (String name : names) {
            if (name.equalsIgnoreCase(prayName))
                return true;
        }
        return false;
    }

    /**
     * Scans every mosque, computes its distance from the given point with
     * LocationHelper.getDistance, and keeps those whose distance is at most the limit (a distance
     * equal to the limit is kept). Distances use the unit that getDistance returns and are stored
     * as strings under "distance".
     */
    public ArrayList<HashMap<String, String>> getMosquesNearby(double distance, double latitude, double longitude) {
        ArrayList<HashMap<String,String>> arr = new ArrayList<HashMap<String, String>>();
        String sql = "select latitude, longitude, name, address, description, name_pinyin, id from mosques order by name_pinyin";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String lat = cursor.getString(0);
            String lon = cursor.getString(1);
            // Coordinates are stored as text and parsed here; a value that is not a number throws
            // NumberFormatException and stops the scan.
            double latNum = Double.valueOf(lat);
            double lonNum = Double.valueOf(lon);
            double d = LocationHelper.getDistance(latitude, longitude, latNum, lonNum);
            if (d <= distance) {
                String name = cursor.getString(2);
                String address = cursor.getString(3);
                String description = cursor.getString(4);
                String name_pinyin = cursor.getString(5);
                int idNum = cursor.getInt(6);
                HashMap<String,String> info = new HashMap<>();
                info.put("distance", String.valueOf(d));
                info.put("latitude", lat);
                info.put("longitude", lon);
                info.put("name", name);
                info.put("address", address);
                info.put("description", description);
                info.put("name_pinyin", name_pinyin);
                info.put("id", String.valueOf(idNum));
                arr.add(info);
            }
            // The list is sorted again after each row, so it ends up ordered by distance instead
            // of by the name_pinyin order of the query.
            Collections.sort(arr, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    double ld = Double.valueOf(lhs.get("distance"));
                    double rd = Double.valueOf(rhs.get("distance"));
                    // Only the whole part of each distance is compared, so 1.2 and 1.9 count as
                    // equal and keep their relative order from the list. With 3.5 and 1.1 the
                    // result is 3 - 1 = 2, which puts the 3.5 entry after the 1.1 entry.
                    return (int)ld - (int)rd;
                }
            });
        }
        cursor.close();
        return arr;
    }

    /**
     * Returns mosques ordered by name_pinyin as string maps. A null idNumber returns all of them;
     * otherwise it returns only the mosque with that id, or an empty list.
     */
    public ArrayList<HashMap<String, String>> getAllMosques(Integer idNumber) {
        ArrayList<HashMap<String,String>> arr = new ArrayList<HashMap<String, String>>();
        String sql = "select latitude, longitude, name, address, description, name_pinyin, id from mosques";
        if (idNumber != null) {
            // The id is compared as a quoted literal such as '5', so the match follows SQLite's
            // comparison rules for the id column's type.
            sql += " where id = '" + idNumber + "'";
        }
        sql += " order by name_pinyin";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String lat = cursor.getString(0);
            String lon = cursor.getString(1);
            String name = cursor.getString(2);
            String address = cursor.getString(3);
            String description = cursor.getString(4);
            String name_pinyin = cursor.getString(5);
            int idNum = cursor.getInt(6);
            HashMap<String,String> info = new HashMap<>();
            info.put("latitude", lat);
            info.put("longitude", lon);
            info.put("name", name);
            info.put("address", address);
            info.put("description", description);
            info.put("name_pinyin", name_pinyin);
            info.put("id", String.valueOf(idNum));
            arr.add(info);
        }
        cursor.close();
        return arr;
    }

    /**
     * Runs the same query as getAllMosques and returns the same values, but as Object maps. Every
     * value, id included, is still a String.
     */
    public ArrayList<HashMap<String, Object>> getAllMosques_Object(Integer idNumber) {
        ArrayList<HashMap<String,Object>> arr = new ArrayList<HashMap<String, Object>>();
        String sql = "select latitude, longitude, name, address, description, name_pinyin, id from mosques";
        if (idNumber != null) {
            sql += " where id = '" + idNumber + "'";
        }
        sql += " order by name_pinyin";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String lat = cursor.getString(0);
            String lon = cursor.getString(1);
            String name = cursor.getString(2);
            String address = cursor.getString(3);
            String description = cursor.getString(4);
            String name_pinyin = cursor.getString(5);
            int idNum = cursor.getInt(6);
            HashMap<String,Object> info = new HashMap<>();
            info.put("latitude", lat);
            info.put("longitude", lon);
            info.put("name", name);
            info.put("address", address);
            info.put("description", description);
            info.put("name_pinyin", name_pinyin);
            info.put("id", String.valueOf(idNum));
            arr.add(info);
        }
        cursor.close();
        return arr;
    }

    /**
     * Returns progress and prayer times for one date, or null when no row exists. Numbers become
     * strings, so a completion_percent of 75 comes back as "75.0" because it is read as a Double.
     */
    public HashMap<String,String> getCurrentDataPrayTime(int currentYear, int currentMonth, int currentDay) {
        HashMap<String,String> map = null;
        String sql = "select completed, not_completion, completion_percent, fajr_start, fajr_duration, dhuhr_start, dhuhr_duration, asr_start, asr_duration, maghrib_start, maghrib_duration, isha_start, isha_duration from days where year = " + currentYear + " and month = " + currentMonth + " and day = " + currentDay;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int completed = cursor.getInt(0);
            int not_completion = cursor.getInt(1);
            Double completion_percent = cursor.getDouble(2);
            String fajr_start = cursor.getString(3);
            int fajr_duration = cursor.getInt(4);
            String dhuhr_start = cursor.getString(5);
            int dhuhr_duration = cursor.getInt(6);
            String asr_start = cursor.getString(7);
            int asr_duration = cursor.getInt(8);
            String maghrib_start = cursor.getString(9);
            int maghrib_duration = cursor.getInt(10);
            String isha_start = cursor.getString(11);
            int isha_duration = cursor.getInt(12);
            map = new HashMap<>();
            map.put("completed", String.valueOf(completed));
            map.put("not_completion", String.valueOf(not_completion));
            map.put("completion_percent", String.valueOf(completion_percent));
            map.put("fajr_start", fajr_start);
            map.put("fajr_duration", String.valueOf(fajr_duration));
            map.put("dhuhr_start", dhuhr_start);
            map.put("dhuhr_duration", String.valueOf(dhuhr_duration));
            map.put("asr_start", asr_start);
            map.put("asr_duration", String.valueOf(asr_duration));
            map.put("maghrib_start", maghrib_start);
            map.put("maghrib_duration", String.valueOf(maghrib_duration));
            map.put("isha_start", isha_start);
            map.put("isha_duration", String.valueOf(isha_duration));
        }
        cursor.close();
        return map;
    }

    /**
     * Returns the days rows of a month ordered by day. When the requested month is the current
     * month on the device clock, days after today are left out: on the 10th, rows for day 11
     * onward are skipped. Other months come back whole.
     */
    public ArrayList<HashMap<String, String>> getCurrentMonthAllPrayTime(int currentYear, int currentMonth) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int nowYear = cal.get(Calendar.YEAR);
        // Calendar months start at zero, so 1 is added to compare with the month numbers stored in
        // the table.
        int nowMonth = cal.get(Calendar.MONTH) + 1;
        int nowDay = cal.get(Calendar.DAY_OF_MONTH);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        String sql = "select day, completed, not_completion, completion_percent, fajr_start, fajr_duration, dhuhr_start, dhuhr_duration, asr_start, asr_duration, maghrib_start, maghrib_duration, isha_start, isha_duration from days where year = "+currentYear+" and month = " + currentMonth + " order by day";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int day = cursor.getInt(0);
            if (nowYear == currentYear && nowMonth == currentMonth && day > nowDay )
                continue;
            int completed = cursor.getInt(1);
            int not_completion = cursor.getInt(2);
            Double completion_percent = cursor.getDouble(3);
            String fajr_start = cursor.getString(4);
            int fajr_duration = cursor.getInt(5);
            String dhuhr_start = cursor.getString(6);
            int dhuhr_duration = cursor.getInt(7);
            String asr_start = cursor.getString(8);
            int asr_duration = cursor.getInt(9);
            String maghrib_start = cursor.getString(10);
            int maghrib_duration = cursor.getInt(11);
            String isha_start = cursor.getString(12);
            int isha_duration = cursor.getInt(13);
            HashMap<String, String> map = new HashMap<>();
            map.put("day", String.valueOf(day));
            map.put("completed", String.valueOf(completed));
            map.put("not_completion", String.valueOf(not_completion));
            map.put("completion_percent", String.valueOf(completion_percent));
            map.put("fajr_start", fajr_start);
            map.put("fajr_duration", String.valueOf(fajr_duration));
            map.put("dhuhr_start", dhuhr_start);
            map.put("dhuhr_duration", String.valueOf(dhuhr_duration));
            map.put("asr_start", asr_start);
            map.put("asr_duration", String.valueOf(asr_duration));
            map.put("maghrib_start", maghrib_start);
            map.put("maghrib_duration", String.valueOf(maghrib_duration));
            map.put("isha_start", isha_start);
            map.put("isha_duration", String.valueOf(isha_duration));
            list.add(map);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns only the month, day and five prayer durations for each stored day of a month,
     * ordered by day, for callers that need no start times or progress.
     */
    public ArrayList<HashMap<String, String>> getMonthAllPrayTime(int year, int month) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        String sql = "select month, day, fajr_duration, dhuhr_duration, asr_duration, maghrib_duration, isha_duration from days where year = "+year+" and month = " + month + " order by day";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int thisMonth = cursor.getInt(0);
            int day = cursor.getInt(1);
            int fajr_duration = cursor.getInt(2);
            int dhuhr_duration = cursor.getInt(3);
            int asr_duration = cursor.getInt(4);
            int maghrib_duration = cursor.getInt(5);
            int isha_duration = cursor.getInt(6);
            HashMap<String, String> map = new HashMap<>();
            map.put("month", String.valueOf(thisMonth));
            map.put("day", String.valueOf(day));
            map.put("fajr_duration", String.valueOf(fajr_duration));
            map.put("dhuhr_duration", String.valueOf(dhuhr_duration));
            map.put("asr_duration", String.valueOf(asr_duration));
            map.put("maghrib_duration", String.valueOf(maghrib_duration));
            map.put("isha_duration", String.valueOf(isha_duration));
            list.add(map);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the smallest month that has rows for the year, because the query sorts by month and
     * only the first row is read. It returns 0 when the year has no rows.
     */
    public int getFirstMonth(int currentYear) {
        String sql = "select month from days where year = " + currentYear + " order by month";
        Cursor cursor = db.rawQuery(sql, null);
        int firstMonth = 0;
        while (cursor.moveToNext()) {
            firstMonth = cursor.getInt(0);
            break;
        }
        cursor.close();
        return firstMonth;
    }

    /**
     * Returns the title_cn of the pray_tips row with the lowest id, or an empty string when the
     * table is empty.
     */
    public String getTitleCn() {
        String sql = "select title_cn from pray_tips order by id";
        Cursor cursor = db.rawQuery(sql, null);
        String title_cn = "";
        while (cursor.moveToNext()) {
            title_cn = cursor.getString(cursor.getColumnIndex("title_cn"));
            break;
        }
        cursor.close();
        return title_cn;
    }

    /**
     * Parses the json column of pray_tips row 1 into a JSONObject. A missing row leaves an empty
     * string, which JSONObject rejects, so both a missing row and bad JSON give null instead of an
     * exception.
     */
    public JSONObject getJsonFromPrayTips() {
        String sql = "select json from pray_tips where id = 1";
        Cursor cursor = db.rawQuery(sql, null);
        String jsonString = "";
        System.out.println("my json 1: " + jsonString);
        while (cursor.moveToNext()) {
            jsonString = cursor.getString(cursor.getColumnIndex("json"));
            break;
        }
        cursor.close();
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonString);
            System.out.println("jObj: " + jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    /**
     * Copies the asset database/<dbName> byte for byte into dbFile, creating the parent directory
     * and the empty file first. If any step fails, the exception goes to the caller and the
     * partial file is deleted.
     */
    public static void copyDatabase(Context c, String dbName, File dbFile) throws IOException
    {
        // The directory comes from the path that getDatabasePath gives for dbName, so it is only
        // the right parent for dbFile when the caller passes that same path, as openDB does.
        File directory = new File(c.getDatabasePath(dbName).getAbsoluteFile().getParentFile().getAbsolutePath());
        Log.d("  DIR  ", directory.getAbsolutePath());
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(dbFile.getAbsolutePath());
        if (!file.exists())
        {
            file.createNewFile();
        }
        InputStream ips = null;
        OutputStream ops = null;
        boolean copied = false;
        try {
            ips = c.getAssets().open("database/" + dbName);
            ops = new FileOutputStream(dbFile);
            // Copies in 1024-byte chunks until read reports no more bytes, so a file of any size
            // is written without loading it all into memory.
            byte[] buffer = new byte[1024];

            int length;
            while ((length = ips.read(buffer)) > 0)
            {
                ops.write(buffer, 0, length);
            }
            ops.flush();
            ops.close();
            // copied becomes true only after every byte is written and the output is closed. The
            // finally block uses it to tell a finished copy from a failed one.
            copied = true;
        } finally {
            // Both streams are closed again here without errors, so a failure before the explicit
            // close still releases them, and closing twice is harmless.
            IOUtils.closeQuietly(ops);
            IOUtils.closeQuietly(ips);
            if (!copied) {
                // Deleting the incomplete file means openDB will find no file next time and run
                // the copy again, instead of opening a truncated database.
                dbFile.delete();
            }
        }
    }
}
