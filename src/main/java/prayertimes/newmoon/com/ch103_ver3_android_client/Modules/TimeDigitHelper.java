/*
 * Formats times as HH:mm:ss text, either from a count of seconds or from a Date through ICU's
 * formatter.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import com.ibm.icu.text.SimpleDateFormat;

import java.util.Date;

public class TimeDigitHelper {
    /**
     * Each part is truncated, not rounded: 3725.9 gives 1 hour, 125.9 left, 2 minutes, 5.9 left,
     * so "01:02:05".
     */
    public static String convertSecondsToHHmmss(double time){
        String result = "";
        long hours = (long) (time / 3600);
        double sec_1 = hours * 3600.0F;
        double left_S = time - sec_1;
        long min  = (long) (left_S / 60);
        double sec_2 = min * 60.0F;
        double left_sec = left_S - sec_2;
        result =  String.format("%02d:%02d:%02d", hours,min,(long) left_sec);
        return result;
    }
    public static String convertDateToGregorianStringHHmmss(Date date){
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        return df.format(date);
    }
}
