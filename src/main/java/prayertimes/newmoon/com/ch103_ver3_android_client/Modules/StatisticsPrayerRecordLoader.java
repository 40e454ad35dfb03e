/*
 * Reads from the user database whether each of the five daily prayers has a recorded start time.
 * One method covers a single day and another covers an inclusive range of days. For one date, the
 * five flags come in the order fajr, dhuhr, asr, maghrib, isha. For a range, the single-day method
 * is called once per day and the results are joined into one flat list, five entries per day.
 * Every single-day call opens and closes the database itself.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class StatisticsPrayerRecordLoader {

    private Context context;
    private SQLiteDatabase userDB;
    //constructor
    public StatisticsPrayerRecordLoader(Context context){
        this.context = context;
    }
    //output expected: [true,false,true,false,false]
    public List<Boolean> getPrayerRecordsResults(Date date){
        List<Boolean> prayerRecordsResults = new ArrayList<>();
        DateComponents dateComponents =DateHelper.getDateComponents(date, false);

        //read prayer records
        openUserDB();
        // Matches the row on the year, month and day numbers that DateHelper returns. LIMIT 1
        // means at most one row is read.
        Cursor dayTableCursor = userDB.rawQuery("SELECT * FROM days WHERE year = ? AND month = ? AND day = ? LIMIT 1",
                new String[]{String.valueOf(dateComponents.year),String.valueOf(dateComponents.month),String.valueOf(dateComponents.day)});
        String fajrPrayerStartTime = null;
        String dhuhrPrayerStartTime = null;
        String asrPrayerStartTime = null;
        String maghribPrayerStartTime = null;
        String ishaPrayerStartTime = null;
        // If there is no row for the date, all five values stay null and the method returns five
        // false flags.
        while (dayTableCursor.moveToNext()){
            fajrPrayerStartTime = dayTableCursor.getString(dayTableCursor.getColumnIndex("fajr_start"));
            dhuhrPrayerStartTime = dayTableCursor.getString(dayTableCursor.getColumnIndex("dhuhr_start"));
            asrPrayerStartTime = dayTableCursor.getString(dayTableCursor.getColumnIndex("asr_start"));
            maghribPrayerStartTime = dayTableCursor.getString(dayTableCursor.getColumnIndex("maghrib_start"));
            ishaPrayerStartTime = dayTableCursor.getString(dayTableCursor.getColumnIndex("isha_start"));
        }
        // A prayer counts as recorded only when its start column is not null. The text of the
        // value is not checked.
        prayerRecordsResults.add(fajrPrayerStartTime != null);
        prayerRecordsResults.add(dhuhrPrayerStartTime != null);
        prayerRecordsResults.add(asrPrayerStartTime != null);
        prayerRecordsResults.add(maghribPrayerStartTime != null);
        prayerRecordsResults.add(ishaPrayerStartTime != null);
        if(dayTableCursor != null) dayTableCursor.close();
        closeUserDB();
        return prayerRecordsResults;
    }
    //output expected: [true,false,true,false,false,true,false,true,false,false,...] (five results per day, flattened)
    public List<Boolean> getPrayerRecordsResults(Date startDate, Date endDate){
        List<Boolean> prayerRecordsResults = new ArrayList<>();
        TimeZone timeZone = TimeZone.getDefault();
        // Each instant has its zone offset added, so the difference is measured in local
        // wall-clock time. Example: from March 1 00:00 to March 31 00:00 across a daylight-saving
        // jump, the UTC gap is 30 days minus one hour and would truncate to 29 days. The local gap
        // is exactly 30 days.
        long diff = (endDate.getTime() + timeZone.getOffset(endDate.getTime()))
                - (startDate.getTime() + timeZone.getOffset(startDate.getTime()));
        long days = TimeUnit.MILLISECONDS.toDays(diff);
        // The range includes both ends, so 30 days of difference gives 31 days, or 155 flags. If
        // the end is at least one full day before the start, the result is empty.
        int numberOfDays = (int) days + 1;
        for (int i = 0; i < numberOfDays ; i++) {
            // Step by calendar days so daylight-saving changes keep the same local time of day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            Date currentDate = calendar.getTime();
            prayerRecordsResults.addAll(getPrayerRecordsResults(currentDate));
        }
        return prayerRecordsResults;
    }

    //DATABASE METHODS
    public void openUserDB() {
        try{
            UserConfigurations.UserDatabasePath(context);
            // The database opens read-write. A failure is only logged, so userDB keeps its
            // previous value.
            userDB = SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(context), null,
                    SQLiteDatabase.OPEN_READWRITE);
        }catch (Exception ex){
            Log.d("", ex.toString());
        }
    }
    /**
     * Only works after openUserDB has set userDB. An SQL error is logged and not thrown.
     */
    public void exeUserDBQSL(String sql){
        try{
            userDB.execSQL(sql);
        }catch(SQLiteException e){
            Log.d("exe sql error", String.valueOf(e));
        }
    }
    public void closeUserDB(){
        userDB.close();
    }
}
