/*
 * Callback receiving the tapped date and the reporting calendar's index.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import java.util.Date;

public interface CalendarViewDelegate {
    void calendarViewDidTapDate(Date date, int calendarIndex);
}
