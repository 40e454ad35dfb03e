package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

/**
 * The calendar fields of one date: month is 1-12, weekNumber is Calendar.WEEK_OF_YEAR.
 */
public class DateComponents {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int weekNumber;
}
