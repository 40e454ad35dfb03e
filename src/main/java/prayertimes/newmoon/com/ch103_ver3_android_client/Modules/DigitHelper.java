/*
 * Passes the number to ArabicDateHelper, whose day-digit converter does all of the work here.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import com.valsario.prayertimes.Modules.ArabicDateHelper;

public class DigitHelper {

    /** The number in Arabic-Indic digits. */
    public static String convertDigitsToArabicString(int number) {
        return ArabicDateHelper.convertIslamicDayDigitsToString(number);
    }
}
