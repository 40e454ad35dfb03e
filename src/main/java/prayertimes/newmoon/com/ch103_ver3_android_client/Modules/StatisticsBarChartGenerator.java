package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import prayertimes.newmoon.com.ch103_ver3_android_client.Views.CalendarBarChartView;

/**
 * Builds one bar chart view per month or per week of this calendar year, the periods of the
 * calendar pages they are paired with. Each view is screenWidth
 * by barChartViewHeight pixels and gets one prayer count per day.
 */
public class StatisticsBarChartGenerator {
    private float screenWidth;
    private float barChartViewHeight;
    private SQLiteDatabase userDB;
    private Context context;
    public Date selectedDate = null;
    public StatisticsBarChartGenerator(Context context, float screenWidth, float barChartViewHeight){
        this.context = context;
        this.screenWidth = screenWidth;
        this.barChartViewHeight = barChartViewHeight;
    }
    public List<CalendarBarChartView> getMonthBarChartViews(){//get each month bar chart view by passing start date and end date
        List<CalendarBarChartView> monthBarChartViews = new ArrayList<>();
        //contains this year January, this year February, ..... this year December
        Calendar startDateCalender = Calendar.getInstance();
        // Jump to January. The day of month stays as today's until the loop sets it to 1.
        startDateCalender.set(Calendar.MONTH, 0);
        for (int months = 0; months < 12; months++){
            // The first pass adds nothing, so it stays on January. Because the day is reset to 1
            // before each later add, adding a month never clamps into the wrong month.
            startDateCalender.add(Calendar.MONTH, months == 0?0:1);
            startDateCalender.set(Calendar.DATE, 1);
            Date startDate = startDateCalender.getTime();

            //get last day of the month
            DateComponents startDateComponents =DateHelper.getDateComponents(startDate, false);
            Calendar currentCalender = Calendar.getInstance();
            // month - 1 turns the DateComponents month into Calendar's zero-based month.
            currentCalender.set(startDateComponents.year, startDateComponents.month - 1, 1);
            currentCalender.set(Calendar.DAY_OF_MONTH, 1);
            currentCalender.add(Calendar.MONTH, 1);
            // First of the next month minus one day gives this month's last day. For February in a
            // 28-day year, dateLength is 27, so endDate is February 28.
            currentCalender.add(Calendar.DAY_OF_MONTH, -1);
            long dateLength = currentCalender.get(Calendar.DAY_OF_MONTH) - 1;
            // startDate and endDate keep the current time of day. Only their year, month and day
            // reach the query.
            Calendar endDateCalender = (Calendar) startDateCalender.clone();
            endDateCalender.add(Calendar.DATE, (int) dateLength);
            Date endDate = endDateCalender.getTime();
            //get list of prayer record results(0 means [false,false,false,false,false] 1 means [true,false,false,false,false]...etc)
            List<Integer> prayerRecordsResults = getPrayRecords(startDate, endDate);
            CalendarBarChartView currentCalendarBarChartView = new CalendarBarChartView(context, true, screenWidth,
                    startDate, endDate, selectedDate, prayerRecordsResults);
            android.widget.LinearLayout.LayoutParams calendarViewParams = new android.widget.LinearLayout.LayoutParams((int) screenWidth, (int) barChartViewHeight);
            currentCalendarBarChartView.setLayoutParams(calendarViewParams);
            monthBarChartViews.add(currentCalendarBarChartView);
        }
        return monthBarChartViews;
    }
    public List<CalendarBarChartView> getWeekBarChartViews(){//get each week bar chart view by passing start date and end date
        List<CalendarBarChartView> weekBarChartViews = new ArrayList<>();
        Calendar startDateCalender = Calendar.getInstance();
        startDateCalender.set(Calendar.MONTH, 0);
        startDateCalender.set(Calendar.DATE, 1);
        // Resolve January 1 before the loop: the first add is of 0 weeks, which computes nothing,
        // and the day-of-week snap would then fall in today's week of the month instead.
        startDateCalender.getTime();
        for (int weeks = 0; weeks < 52; weeks++){
            // The first pass stays on January 1. Snapping back to the first day of the week can
            // put the first week's start in the previous December.
            startDateCalender.add(Calendar.WEEK_OF_YEAR, weeks == 0?0:1);
            startDateCalender.set(Calendar.DAY_OF_WEEK, startDateCalender.getFirstDayOfWeek());
            Date startDate = startDateCalender.getTime();
            Calendar endDateCalender = (Calendar) startDateCalender.clone();
            endDateCalender.add(Calendar.DATE, 6);
            Date endDate = endDateCalender.getTime();
            List<Integer> prayerRecordsResults = getPrayRecords(startDate, endDate);
            CalendarBarChartView currentCalendarBarChartView = new CalendarBarChartView(context, true, screenWidth,
                    startDate, endDate, selectedDate, prayerRecordsResults);
            android.widget.LinearLayout.LayoutParams calendarViewParams = new android.widget.LinearLayout.LayoutParams((int) screenWidth, (int) barChartViewHeight);
            currentCalendarBarChartView.setLayoutParams(calendarViewParams);
            weekBarChartViews.add(currentCalendarBarChartView);
        }
        return weekBarChartViews;
    }
    //get list of prayer record results(0 means [false,false,false,false,false] 1 means [true,false,false,false,false]...etc)
    private List<Integer> getPrayRecords(Date startDate, Date endDate){
        List<Integer> prayerRecordsResults = new ArrayList<>();
        openUserDB();
        TimeZone timeZone = TimeZone.getDefault();
        long diff = (endDate.getTime() + timeZone.getOffset(endDate.getTime()))
                - (startDate.getTime() + timeZone.getOffset(startDate.getTime()));
        long days = TimeUnit.MILLISECONDS.toDays(diff);
        int numberOfDays = (int)days + 1;
        for (int i = 0; i < numberOfDays ; i++) {
            // Step by calendar days so daylight-saving changes keep the same local time of day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            Date currentDate = calendar.getTime();
            DateComponents currentDateComponents = DateHelper.getDateComponents(currentDate, false);
            Cursor dayTableCursor = userDB.rawQuery("SELECT * FROM days WHERE year = ? AND month = ? AND day = ?",
                    new String[]{String.valueOf(currentDateComponents.year),String.valueOf(currentDateComponents.month),String.valueOf(currentDateComponents.day)});
            String fajrPrayerStartTime = null;
            String dhuhrPrayerStartTime = null;
            String asrPrayerStartTime = null;
            String maghribPrayerStartTime = null;
            String ishaPrayerStartTime = null;
            // If several rows match, the last one wins. No row leaves all five null, which gives
            // 0.
            while (dayTableCursor.moveToNext()){
                fajrPrayerStartTime = dayTableCursor.getString(dayTableCursor.getColumnIndex("fajr_start"));
                dhuhrPrayerStartTime = dayTableCursor.getString(dayTableCursor.getColumnIndex("dhuhr_start"));
                asrPrayerStartTime = dayTableCursor.getString(dayTableCursor.getColumnIndex("asr_start"));
                maghribPrayerStartTime = dayTableCursor.getString(dayTableCursor.getColumnIndex("maghrib_start"));
                ishaPrayerStartTime = dayTableCursor.getString(dayTableCursor.getColumnIndex("isha_start"));
            }
            if(dayTableCursor != null) dayTableCursor.close();
            // Number of prayers with a recorded start time, from 0 to 5.
            int prayerRecordsResult = (fajrPrayerStartTime == null? 0:1) + (dhuhrPrayerStartTime == null? 0:1) +
                    (asrPrayerStartTime == null? 0:1) + (maghribPrayerStartTime == null? 0:1) + (ishaPrayerStartTime == null? 0:1);
            prayerRecordsResults.add(prayerRecordsResult);
        }
        closeUserDB();
        return prayerRecordsResults;
    }
    //database methods
    public void openUserDB(){
        userDB = SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(context), null,
                SQLiteDatabase.OPEN_READWRITE);
    }
    /**
     * Needs openUserDB first. SQL errors are only logged, not rethrown.
     */
    public void exeUserDBQSL(String sql){
        try{
            userDB.execSQL(sql);
        }catch(SQLiteException e){
            Log.d("exe sql error", String.valueOf(e));
        }
    }
    public void closeUserDB(){
        // Needs openUserDB first, otherwise userDB is null.
        userDB.close();
    }
}
