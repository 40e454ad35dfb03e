/*
 * Builds one calendar page view per month and one per week of the current year, each sized
 * screenWidth by calendarViewHeight. The month list has 12 views built from each month's year and
 * month number. The week list has 52 views built from a year and week number. Both lists hand the
 * current selectedDate to every view, so the caller must set it before asking for the lists.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import prayertimes.newmoon.com.ch103_ver3_android_client.Views.CalendarView;

public class StatisticsCalendarGenerator {
    private float screenWidth;
    private float calendarViewHeight;
    private Context context;
    /**
     * Read only when the views are built, so changing it afterwards does not reach views that
     * already exist.
     */
    public Date selectedDate = null;
    public StatisticsCalendarGenerator(Context context, float screenWidth, float calendarViewHeight){
        this.context = context;
        this.screenWidth = screenWidth;
        this.calendarViewHeight = calendarViewHeight;
    }
    public List<CalendarView> getMonthCalendarViews(){
        List<CalendarView> monthCalendarViews = new ArrayList<>();
        //contains this year January to this year December
        Calendar startDateCalender = Calendar.getInstance();
        startDateCalender.set(Calendar.MONTH, 0);
        for (int months = 0; months < 12; months++){
            // The first pass adds nothing and the next line moves to day 1, so pass 0 is January
            // 1. Later passes step one month from the 1st, so the day never has to be clamped.
            startDateCalender.add(Calendar.MONTH, months == 0?0:1);
            startDateCalender.set(Calendar.DATE, 1);
            Date startDate = startDateCalender.getTime();
            DateComponents startDateComponents =DateHelper.getDateComponents(startDate, false);
            CalendarView currentCalendarView = new CalendarView(context, true, startDateComponents.year, startDateComponents.month, null, screenWidth, selectedDate);
            android.widget.LinearLayout.LayoutParams calendarViewParams = new android.widget.LinearLayout.LayoutParams((int) screenWidth, (int) calendarViewHeight);
            currentCalendarView.setLayoutParams(calendarViewParams);
            monthCalendarViews.add(currentCalendarView);
        }
        return monthCalendarViews;
    }
    public List<CalendarView> getWeekCalendarViews(){
        List<CalendarView> weekCalendarViews = new ArrayList<>();
        //contains 52 weeks starting from the week of this year's January 1
        Calendar startDateCalender = Calendar.getInstance();
        startDateCalender.set(Calendar.MONTH, 0);
        startDateCalender.set(Calendar.DATE, 1);
        // Taken from January 1 to serve as the fallback year and week. The getTime call also
        // resolves the calendar to January 1 before the first zero-week add and the day-of-week
        // snap below.
        DateComponents usedForYearPurposeDateComponents =DateHelper.getDateComponents(startDateCalender.getTime(), false);
        for (int months = 0; months < 52; months++){
            startDateCalender.add(Calendar.WEEK_OF_YEAR, months == 0?0:1);
            // Moves back to the first day of the week, so the start can fall in the previous
            // December. Example: if January 1 is a Wednesday and weeks start on Sunday, the start
            // becomes December 29 of the year before.
            startDateCalender.set(Calendar.DAY_OF_WEEK, startDateCalender.getFirstDayOfWeek());
            DateComponents startDateComponents = DateHelper.getDateComponents(startDateCalender.getTime(), false);
            int year = 0;
            int week = 0;
            // When the week's start falls in the previous year, the view gets January 1's year and
            // week number instead. That way the first page still belongs to this year.
            if(startDateComponents.year < usedForYearPurposeDateComponents.year){
                year = usedForYearPurposeDateComponents.year;
                week = usedForYearPurposeDateComponents.weekNumber;
            }else{
                year = startDateComponents.year;
                week = startDateComponents.weekNumber;
            }
            CalendarView currentCalendarView = new CalendarView(context, false, year, null, week, screenWidth, selectedDate);
            android.widget.LinearLayout.LayoutParams calendarViewParams = new android.widget.LinearLayout.LayoutParams((int) screenWidth, (int) calendarViewHeight);
            currentCalendarView.setLayoutParams(calendarViewParams);
            weekCalendarViews.add(currentCalendarView);
        }
        return weekCalendarViews;
    }

}
