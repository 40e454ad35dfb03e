/*
 * Converts dates to calendar fields and to and from one fixed text form. getDateComponents fills
 * DateComponents from either ICU's IslamicCalendar or the default Calendar. The two string methods
 * share GREGORIAN_PATTERN and Locale.US, so text written by one is read back by the other.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import com.ibm.icu.util.IslamicCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    private static final String GREGORIAN_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    /** Fields of date in the default zone; Hijri (ICU IslamicCalendar) when islamic is true. */
    public static DateComponents getDateComponents(Date date, boolean islamic) {
        DateComponents components = new DateComponents();
        if (islamic) {
            IslamicCalendar calendar = new IslamicCalendar();
            calendar.setTime(date);
            components.year = calendar.get(IslamicCalendar.YEAR);
            // Both calendars number months from 0, so adding 1 gives the 1-12 range that
            // DateComponents promises.
            components.month = calendar.get(IslamicCalendar.MONTH) + 1;
            components.day = calendar.get(IslamicCalendar.DATE);
            components.hour = calendar.get(IslamicCalendar.HOUR_OF_DAY);
            components.minute = calendar.get(IslamicCalendar.MINUTE);
            components.weekNumber = calendar.get(IslamicCalendar.WEEK_OF_YEAR);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            components.year = calendar.get(Calendar.YEAR);
            components.month = calendar.get(Calendar.MONTH) + 1;
            components.day = calendar.get(Calendar.DAY_OF_MONTH);
            components.hour = calendar.get(Calendar.HOUR_OF_DAY);
            components.minute = calendar.get(Calendar.MINUTE);
            components.weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
        }
        return components;
    }

    /** For example "2024-03-05T14:30:00+0800"; the last five characters are the zone. */
    public static String convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(Date date) {
        // Locale.US keeps the digits ASCII whatever the device locale, so the text parses back in
        // the method below.
        return new SimpleDateFormat(GREGORIAN_PATTERN, Locale.US).format(date);
    }

    /** Parses the form written above; null or an unreadable string gives null. */
    public static Date convertDateStringMMddTHHmmssZZZZZToGregorianDate(String dateString) {
        if (dateString == null || dateString.isEmpty()) return null;
        try {
            // A formatter is created on each call; SimpleDateFormat is not thread-safe, so none is
            // shared.
            return new SimpleDateFormat(GREGORIAN_PATTERN, Locale.US).parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }
}
