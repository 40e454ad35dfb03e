/*
 * Produces traditional Chinese names for lunar months and days, and finds the festival name for a
 * given date. The month and day converters are plain lookups that return an empty string for
 * values outside their range. getFestivalWithGregorianDate reads the same instant through a
 * Gregorian Calendar and an ICU ChineseCalendar. It checks the lunar festivals first and then the
 * Gregorian ones.
 */
package com.valsario.prayertimes.Modules;

import com.ibm.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.Date;

public class ChineseDateHelper {

    /**
     * month is 0-based, as Calendar.MONTH returns it: 0 gives the name of the first month, 11 that
     * of the twelfth, and any other value an empty string.
     */
    public static String convertChineseMonthDigitToChineseMonthString(int month) {
        String monthStr = "";
        switch (month) {
            case 0:
                monthStr = "正月";
                break;
            case 1:
                monthStr = "二月";
                break;
            case 2:
                monthStr = "三月";
                break;
            case 3:
                monthStr = "四月";
                break;
            case 4:
                monthStr = "五月";
                break;
            case 5:
                monthStr = "六月";
                break;
            case 6:
                monthStr = "七月";
                break;
            case 7:
                monthStr = "八月";
                break;
            case 8:
                monthStr = "九月";
                break;
            case 9:
                monthStr = "十月";
                break;
            case 10:
                monthStr = "冬月";
                break;
            case 11:
                monthStr = "腊月";
                break;
        }
        return monthStr;
    }

    /**
     * day is 1-based; values 1 to 31 each have a name, and anything else gives an empty string.
     */
    public static String convertChineseDayDigitToChineseDayString(int day) {
        String dayStr = "";
        switch (day) {
            case 1:
                dayStr = "初一";
                break;
            case 2:
                dayStr = "初二";
                break;
            case 3:
                dayStr = "初三";
                break;
            case 4:
                dayStr = "初四";
                break;
            case 5:
                dayStr = "初五";
                break;
            case 6:
                dayStr = "初六";
                break;
            case 7:
                dayStr = "初七";
                break;
            case 8:
                dayStr = "初八";
                break;
            case 9:
                dayStr = "初九";
                break;
            case 10:
                dayStr = "初十";
                break;
            case 11:
                dayStr = "十一";
                break;
            case 12:
                dayStr = "十二";
                break;
            case 13:
                dayStr = "十三";
                break;
            case 14:
                dayStr = "十四";
                break;
            case 15:
                dayStr = "十五";
                break;
            case 16:
                dayStr = "十六";
                break;
            case 17:
                dayStr = "十七";
                break;
            case 18:
                dayStr = "十八";
                break;
            case 19:
                dayStr = "十九";
                break;
            case 20:
                dayStr = "二十";
                break;
            case 21:
                dayStr = "廿一";
                break;
            case 22:
                dayStr = "廿二";
                break;
            case 23:
                dayStr = "廿三";
                break;
            case 24:
                dayStr = "廿四";
                break;
            case 25:
                dayStr = "廿五";
                break;
            case 26:
                dayStr = "廿六";
                break;
            case 27:
                dayStr = "廿七";
                break;
            case 28:
                dayStr = "廿八";
                break;
            case 29:
                dayStr = "廿九";
                break;
            case 30:
                dayStr = "三十";
                break;
            case 31:
                dayStr = "卅一";
                break;
        }
        return dayStr;
    }

    /**
     * The fixed Chinese (lunar) festivals are checked first:
     * 1. 春节: Lunar 一月一号, 2. 端午: Lunar 五月五号, 3. 中秋: Lunar 八月十五号, 4. 重阳: Lunar 九月九号
     * Then the fixed Gregorian festivals:
     * 1. 元旦: Gregorian 1.1, 2. 妇女节(Woman Day): 3.8, 3. 劳动节: 5.1, 4. 青年节(Youth Day): 5.4,
     * 5. 儿童节(Children Day): 6.1, 6. 建军节(Army Day): 8.1, 7. 国庆节: 10.1
     * Returns null if the date is no festival.
     */
    public static String getFestivalWithGregorianDate(Date d) {
        Calendar gCal = Calendar.getInstance();
        gCal.setTime(d);
        // Calendar.MONTH is 0-based in both calendars, so one is added to compare with the 1-based
        // months below; for example, Gregorian 8 March gives gM=3 and gD=8.
        int gM = gCal.get(Calendar.MONTH) + 1;
        int gD = gCal.get(Calendar.DATE);
        // New ICU calendar in the default time zone; setting the same instant gives the lunar date
        // of the same day that gCal holds.
        ChineseCalendar cCal = new ChineseCalendar();
        cCal.setTime(d);
        int cM = cCal.get(Calendar.MONTH) + 1;
        int cD = cCal.get(Calendar.DATE);
        // A leap (intercalary) month never holds a lunar festival.
        boolean cLeap = cCal.get(ChineseCalendar.IS_LEAP_MONTH) == 1;

        // The lunar checks run first, so on a day that matches both kinds the lunar name wins; if
        // lunar 8/15 falls on Gregorian 10/1, the result is the lunar festival.
        if (!cLeap && cM == 1 && cD == 1) {
            return "春节";
        } else if (!cLeap && cM == 5 && cD == 5) {
            return "端午";
        } else if (!cLeap && cM == 8 && cD == 15) {
            return "中秋";
        } else if (!cLeap && cM == 9 && cD == 9) {
            return "重阳";
        } else if (gM == 1 && gD == 1) {
            return "元旦";
        } else if (gM == 3 && gD == 8) {
            return "妇女";
        } else if (gM == 5 && gD == 1) {
            return "劳动";
        } else if (gM == 5 && gD == 4) {
            return "青年";
        } else if (gM == 6 && gD == 1) {
            return "儿童";
        } else if (gM == 8 && gD == 1) {
            return "建军";
        } else if (gM == 10 && gD == 1) {
            return "国庆";
        }
        // Also reached on leap-month days that match a lunar festival date, unless they fall on
        // one of the Gregorian dates.
        return null;
    }

}
