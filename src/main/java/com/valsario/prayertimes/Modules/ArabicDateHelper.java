/*
 * Formats numbers with Arabic-Indic digits and maps Hijri dates to festival names.
 * convertIslamicDayDigitsToString splits a day into tens and units and passes each to
 * convertOneDigit. getIslamicFestivalsFromIslamicDate returns a string resource id for fixed month
 * and day pairs.
 */
package com.valsario.prayertimes.Modules;

import android.util.Log;

import com.valsario.prayertimes.R;

public class ArabicDateHelper {
    /**
     * Meant for 0 to 99: the tens digit comes first and is left out when zero, then the units. For
     * example, 14 gives d=1 and rest=4, so digit one then digit four, while 7 gives only digit
     * seven.
     */
    public static String convertIslamicDayDigitsToString(int day) {
        String numberStr = "";
        int d = day / 10;
        if (d > 0) {
            numberStr = convertOneDigit(d);
        }
        Log.v("info", "d:" + d + "  numberStr:" + numberStr);
        int rest = day - d * 10;
        numberStr += convertOneDigit(rest);
        Log.v("rest", "rest:" + rest + "  numberStr:" + numberStr);

        return numberStr;
    }

    /**
     * Any value outside 0 to 9 returns the empty string.
     */
    public static String convertOneDigit(int d) {
        String cNum = "";
        switch (d) {
            case 0:
                cNum = "٠";
                break;
            case 1:
                cNum = "١";
                break;
            case 2:
                cNum = "٢";
                break;
            case 3:
                cNum = "٣";
                break;
            case 4:
                cNum = "٤";
                break;
            case 5:
                cNum = "\u0665\u200e";
                break;
            case 6:
                cNum = "\u0666\u200e";
                break;
            case 7:
                cNum = "٧";
                break;
            case 8:
                cNum = "٨";
                break;
            case 9:
                cNum = "٩";
                break;
        }
        return cNum;
    }

    /**
     * Month and day are 1-based Hijri values, and the result is a string resource id or null when
     * no entry matches. For example, month 9 day 1 gives R.string.ramadan.
     */
    public static Integer getIslamicFestivalsFromIslamicDate(int month, int day) {
        if (month == 3 && day == 12) {
            return R.string.milad_un_nabi;
        } else if (month == 7 && day == 26) {
            return R.string.lailat_al_miraj;
        } else if (month == 8 && day == 14) {
            return R.string.lailat_al_bara_ah;
        } else if (month == 9 && day == 1) {
            return R.string.ramadan;
        } else if (month == 9 && day == 26) {
            return R.string.laylat_al_kadr;
        } else if (month == 10 && day == 1) {
            return R.string.eid_al_fitr;
        } else if (month == 12 && day == 9) {
            return R.string.waqf_al_arafa_hajj;
        } else if (month == 12 && day == 10) {
            return R.string.eid_al_adha;
        } else if (month == 1 && day == 1) {
            return R.string.hijra;
        } else if (month == 1 && day == 10) {
            return R.string.day_of_ashura;
        }
        return null;
    }
}
