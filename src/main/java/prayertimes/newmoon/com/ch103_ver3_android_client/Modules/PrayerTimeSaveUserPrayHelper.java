/*
 * Records when the user starts and finishes the prayer whose time slot contains the present
 * moment, in the days table of the user database, one row per calendar day. Both public methods
 * recompute today's times from the saved calculation method, juristic method and latest location,
 * apply the user's adjustment offsets, and map the current time to a slot. The time before fajr
 * and the span from sunrise to dhuhr map to no slot, so nothing is saved then. saveNowPraying
 * writes the slot's _start timestamp, and saveNowStopPraying reads that start back to write a
 * _duration in seconds. Each method opens the database, shares it through the userDB field, and
 * closes it before returning.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrayerTimeSaveUserPrayHelper {
    //region Members
    private Context context;
    /**
     * Set only by openUserDB and used until closeUserDB; exeUserDBQSL relies on a prior openUserDB
     * call.
     */
    private SQLiteDatabase userDB;
    private PrayTime prayTime;
    //endregion

    //region Constructor
    public PrayerTimeSaveUserPrayHelper(Context c) {
        this.context = c;

        // One calculator instance is reused by both public methods.
        this.prayTime = new PrayTime();
    }
    //endregion

    //region Public Methods
    public void saveNowPraying() {
        Date current = new Date();
        int method = UserSettings.getCalculationMethod(context);
        int asrLShadow = UserSettings.getJuristicMethod(context);
        // The map must hold latitude, longitude and altitude as Double values; a missing key
        // unboxes null into a double and throws NullPointerException.
        Map location = UserSettings.getLatestLocation(context);
        double lat, lng, alt;
        lat = (Double)location.get("latitude");
        lng = (Double)location.get("longitude");
        alt = (Double)location.get("altitude");

        LinkedHashMap<String, Date> table = prayTime.getPrayerTimes(current, lat, lng, alt, prayTime.getBaseTimeZone(), method, asrLShadow);
        // The adjusted times, not the raw ones, decide the slot, so a user's offset moves the slot
        // boundaries.
        LinkedHashMap<String, Date> offsetTable = PrayerTimeHelper.offsetPrayerTimeWithAdjustValues(context, table);
        Date fajr = offsetTable.get("fajr");
        Date sunrise = offsetTable.get("sunrise");
        Date dhuhr = offsetTable.get("dhuhr");
        Date asr = offsetTable.get("asr");
        Date maghrib = offsetTable.get("maghrib");
        Date isha = offsetTable.get("isha");

        String columnName = "";
        // Each slot is half-open, with its own time included and the next time excluded; e.g. with
        // dhuhr at 12:05 and asr at 15:30, 12:05:00 gives dhuhr and 15:30:00 gives asr. Before
        // fajr no branch matches and columnName stays empty.
        if (fajr.getTime() <= current.getTime() && current.getTime() < sunrise.getTime()) {
            columnName = "fajr";
        } else if (sunrise.getTime() <= current.getTime() && current.getTime() < dhuhr.getTime()) {
            // sunrise cannot be pray
        } else if (dhuhr.getTime() <= current.getTime() && current.getTime() < asr.getTime()) {
            columnName = "dhuhr";
        } else if (asr.getTime() <= current.getTime() && current.getTime() < maghrib.getTime()) {
            columnName = "asr";
        } else if (maghrib.getTime() <= current.getTime() && current.getTime() < isha.getTime()) {
            columnName = "maghrib";
        } else if (isha.getTime() <= current.getTime()) {
            // Isha has no upper bound here, so any time from isha until the end of the day counts
            // as isha.
            columnName = "isha";
        }

        // Only the five prayer names can reach this point, so the column name spliced into the SQL
        // below is always fajr, dhuhr, asr, maghrib or isha.
        if (columnName.length() > 0) {
            openUserDB();

            DateComponents dateComponents = DateHelper.getDateComponents(current, false);
            // COUNT(*) returns a single row, so the loop below reads one value, which tells
            // whether today's row already exists.
            Cursor cursor = userDB.rawQuery("SELECT COUNT(*) AS count FROM days WHERE year = ? AND month = ? AND day = ?", new String[] {String.valueOf(dateComponents.year), String.valueOf(dateComponents.month), String.valueOf(dateComponents.day)});
            int count = 0;
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            if (cursor != null) {
                cursor.close();
            }
            // 目前的日期有了
            if (count > 0) {
                // Overwrites any earlier start for this prayer, so starting again moves the
                // recorded start to now.
                String updateSQL = "UPDATE days SET " + columnName + "_start = ? WHERE year = ? AND month = ? AND day = ?";
                userDB.execSQL(updateSQL, new String[] {DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(current), String.valueOf(dateComponents.year), String.valueOf(dateComponents.month), String.valueOf(dateComponents.day)});
            } else {
                // 目前的日期還沒值
                String currentDateText = DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(current);
                // The timezone column takes the last five characters of the formatted timestamp,
                // which is the same text stored in the start column.
                String timezone = currentDateText.substring(currentDateText.length()-5);
                // A new day row also records the location used, and only the current prayer's
                // start column is filled.
                String insertSQL = "INSERT INTO days (year, month, day, timezone, latitude, longitude, altitude, " + columnName + "_start) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                userDB.execSQL(insertSQL, new String[]{String.valueOf(dateComponents.year), String.valueOf(dateComponents.month), String.valueOf(dateComponents.day), timezone, String.valueOf(lat), String.valueOf(lng), String.valueOf(alt), currentDateText});
            }

            // Each call opens and closes its own connection.
            closeUserDB();
        }
    }

    /**
     * Finds the same slot as saveNowPraying and, if today's row exists, stores a duration in
     * seconds for a prayer; with no row for today, nothing is written.
     */
    public void saveNowStopPraying() {
        Date current = new Date();
        int method = UserSettings.getCalculationMethod(context);
        int asrLShadow = UserSettings.getJuristicMethod(context);
        Map location = UserSettings.getLatestLocation(context);
        double lat, lng, alt;
        lat = (Double)location.get("latitude");
        lng = (Double)location.get("longitude");
        alt = (Double)location.get("altitude");

        LinkedHashMap<String, Date> table = prayTime.getPrayerTimes(current, lat, lng, alt, prayTime.getBaseTimeZone(), method, asrLShadow);
        LinkedHashMap<String, Date> offsetTable = PrayerTimeHelper.offsetPrayerTimeWithAdjustValues(context, table);
        Date fajr = offsetTable.get("fajr");
        Date sunrise = offsetTable.get("sunrise");
        Date dhuhr = offsetTable.get("dhuhr");
        Date asr = offsetTable.get("asr");
        Date maghrib = offsetTable.get("maghrib");
        Date isha = offsetTable.get("isha");

        // Six entries in the order fajr, sunrise, dhuhr, asr, maghrib, isha; the index arithmetic
        // below depends on sunrise sitting at index 1.
        List<Date> prayTimes = new ArrayList<>();
        prayTimes.add(fajr);
        prayTimes.add(sunrise);
        prayTimes.add(dhuhr);
        prayTimes.add(asr);
        prayTimes.add(maghrib);
        prayTimes.add(isha);

        String columnName = "";
        if (fajr.getTime() <= current.getTime() && current.getTime() < sunrise.getTime()) {
            columnName = "fajr";
        } else if (sunrise.getTime() <= current.getTime() && current.getTime() < dhuhr.getTime()) {
            // sunrise cannot be pray
        } else if (dhuhr.getTime() <= current.getTime() && current.getTime() < asr.getTime()) {
            columnName = "dhuhr";
        } else if (asr.getTime() <= current.getTime() && current.getTime() < maghrib.getTime()) {
            columnName = "asr";
        } else if (maghrib.getTime() <= current.getTime() && current.getTime() < isha.getTime()) {
            columnName = "maghrib";
        } else if (isha.getTime() <= current.getTime()) {
            columnName = "isha";
        }

        if (columnName.length() > 0) {
            openUserDB();

            DateComponents dateComponents = DateHelper.getDateComponents(current, false);
            Cursor cursor = userDB.rawQuery("SELECT COUNT(*) AS count FROM days WHERE year = ? AND month = ? AND day = ?", new String[] {String.valueOf(dateComponents.year), String.valueOf(dateComponents.month), String.valueOf(dateComponents.day)});
            int count = 0;
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            if (cursor != null) {
                cursor.close();
            }

            // 目前的日期有了
            if (count > 0) {
                // Loads today's row to get its id and every recorded start; LIMIT 1 means the loop
                // runs at most once.
                Cursor cursorInDay = userDB.rawQuery("SELECT * FROM days WHERE year = ? AND month = ? AND day = ? LIMIT 1", new String[] {String.valueOf(dateComponents.year), String.valueOf(dateComponents.month), String.valueOf(dateComponents.day)});

                int id = 0;
                Date fajr_start = null;
                Date dhuhr_start = null;
                Date asr_start = null;
                Date maghrib_start = null;
                Date isha_start = null;

                while (cursorInDay.moveToNext()) {
                    id = cursorInDay.getInt(cursorInDay.getColumnIndex("id"));

                    String fajr_start_text = cursorInDay.getString(cursorInDay.getColumnIndex("fajr_start"));
                    String dhuhr_start_text = cursorInDay.getString(cursorInDay.getColumnIndex("dhuhr_start"));
                    String asr_start_text = cursorInDay.getString(cursorInDay.getColumnIndex("asr_start"));
                    String maghrib_start_text = cursorInDay.getString(cursorInDay.getColumnIndex("maghrib_start"));
                    String isha_start_text = cursorInDay.getString(cursorInDay.getColumnIndex("isha_start"));

                    // A null column leaves the matching variable null; stored start texts are
                    // parsed back into Dates.
                    fajr_start = (fajr_start_text != null ? DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(fajr_start_text) : fajr_start);
                    dhuhr_start = (dhuhr_start_text != null ? DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(dhuhr_start_text) : dhuhr_start);
                    asr_start = (asr_start_text != null ? DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(asr_start_text) : asr_start);
                    maghrib_start = (maghrib_start_text != null ? DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(maghrib_start_text) : maghrib_start);
                    isha_start = (isha_start_text != null ? DateHelper.convertDateStringMMddTHHmmssZZZZZToGregorianDate(isha_start_text) : isha_start);
                }
                cursorInDay.close();
                Date prayerStart = null;
                // Picks the start recorded for the prayer whose slot contains now.
                if (columnName.equals("fajr")) {
                    prayerStart = fajr_start;
                } else if (columnName.equals("dhuhr")) {
                    prayerStart = dhuhr_start;
                } else if (columnName.equals("asr")) {
                    prayerStart = asr_start;
                } else if (columnName.equals("maghrib")) {
                    prayerStart = maghrib_start;
                } else if (columnName.equals("isha")) {
                    prayerStart = isha_start;
                }

                // 尚未記錄該禮拜的開始時間。
                if (prayerStart == null) {
                    long seconds = 0;

                    String[] section = {"fajr", "dhuhr", "asr", "maghrib", "isha"};
                    List<String> sectionList = new ArrayList<>();
                    Collections.addAll(sectionList, section);
                    // pos is the slot's index in this five-name list, from 0 for fajr to 4 for
                    // isha.
                    int pos = sectionList.indexOf(columnName);

                    String columnNamePositiveSearch = null;
                    Date prevPrayerStart = null;

                    // search backwards for the latest prayer that has a recorded start
                    while (pos >= 0) {
                        // The first pass checks the current prayer itself, which is null here, so
                        // any match is an earlier prayer; if none has a start, pos drops below 0
                        // and nothing is written.
                        columnNamePositiveSearch = sectionList.get(pos);

                        if (columnNamePositiveSearch.equals("fajr")) {
                            prevPrayerStart = fajr_start;
                        } else if (columnNamePositiveSearch.equals("dhuhr")) {
                            prevPrayerStart = dhuhr_start;
                        } else if (columnNamePositiveSearch.equals("asr")) {
                            prevPrayerStart = asr_start;
                        } else if (columnNamePositiveSearch.equals("maghrib")) {
                            prevPrayerStart = maghrib_start;
                        } else if (columnNamePositiveSearch.equals("isha")) {
                            prevPrayerStart = isha_start;
                        }

                        if (prevPrayerStart != null) {
                            // Isha, the last slot, has no following time in the list, so it gets a
                            // fixed value instead of a computed span.
                            if (pos == sectionList.size()-1) {
                                // one hour
                                seconds = 3600000L;
                            } else {
                                // prayTimes also holds sunrise, which ends fajr
                                Date nextPrayTimeAsStop = prayTimes.get(pos == 0 ? 1 : pos + 2);
                                // A prayer at pos p ends one second before prayTimes[p+2], or
                                // before sunrise for fajr; e.g. dhuhr at pos 1 stops at
                                // prayTimes[3], asr, and asr started at 15:10:00 with maghrib at
                                // 17:30:00 stops at 17:29:59, giving 8399 seconds.
                                Date nextPrayTimeAsStopMinusOneSecond = new Date(nextPrayTimeAsStop.getTime()-1000);
                                long dur = nextPrayTimeAsStopMinusOneSecond.getTime() - prevPrayerStart.getTime();
                                seconds = dur / 1000;
                            }
                            // Stops at the nearest earlier recorded prayer, so only one duration
                            // is written.
                            break;
                        }
                        pos -= 1;
                    }

                    // store the duration in the user db
                    if (columnNamePositiveSearch != null && prevPrayerStart != null) {
                        // Writes the found prayer's duration column, which may differ from the
                        // slot that is current now.
                        String updateSQL = "UPDATE days SET " + columnNamePositiveSearch + "_duration = ? WHERE id = ?";
                        userDB.execSQL(updateSQL, new String[] {String.valueOf(seconds), String.valueOf(id)});
                    }
                } else {
                    // find the seconds between start and the current date, and insert them to user db on duration field.
                    long betweenSeconds = (current.getTime() - prayerStart.getTime()) / 1000;
                    // The seconds above are truncated by integer division, e.g. 125.9 s elapsed
                    // stores 125; a second stop overwrites the duration with the time since the
                    // same start.
                    String updateSql = "UPDATE days SET " + columnName + "_duration = ? WHERE id = ?";
                    userDB.execSQL(updateSql, new String[] {String.valueOf(betweenSeconds), String.valueOf(id)});
                }
            }

            closeUserDB();
        }
    }
    //endregion

    //region DB Methods
    public void openUserDB() {
        // Opens read-write; openDatabase throws SQLiteException if the file at the configured path
        // cannot be opened, so the database must already be in place.
        userDB = SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(context), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Runs one statement on the open connection; SQL errors are logged at debug level and
     * swallowed, so callers get no failure signal.
     */
    public void exeUserDBQSL(String sql) {
        try {
            userDB.execSQL(sql);
        } catch (SQLiteException ex) {
            Log.d("exe sql error", String.valueOf(ex));
        }
    }

    public void closeUserDB() {
        // userDB must be reopened with openUserDB before it is used again.
        userDB.close();
    }
    //endregion
}
