/*
 * Picks one of three drawable sets for a small analog clock, depending on whether the current time
 * is before a prayer's start, within its span, or after its end, and shows the background, hour
 * hand and minute hand images of that set. A matching disabled background ID is stored as well but
 * not applied here.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.valsario.prayertimes.R;

import java.util.Date;

public class StaticAlarmClock extends StaticAnalogClock {

    public int clockDisableBackgroundID;

    public StaticAlarmClock(Context context) {
        super(context);
    }

    public StaticAlarmClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticAlarmClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setImageWithDate(Date prayerStartDate, Date prayerEndDate) {
        Date n = new Date();
        if (n.before(prayerStartDate)) {
            clockBackgroundDrawableID = R.drawable.small_clock_prayer_time_alarm_future_bg;
            clockHourHandDrawableID = R.drawable.small_clock_prayer_time_alarm_future_h;
            clockMinuteHandDrawableID = R.drawable.small_clock_prayer_time_alarm_future_m;
            clockDisableBackgroundID = R.drawable.small_clock_prayer_time_alarm_future_disable_bg;
        } else if ((n.after(prayerStartDate) && n.before(prayerEndDate)) || n.compareTo(prayerStartDate) == 0 || n.compareTo(prayerEndDate) == 0) {
            clockBackgroundDrawableID = R.drawable.small_clock_prayer_time_alarm_current_bg;
            clockHourHandDrawableID = R.drawable.small_clock_prayer_time_alarm_current_h;
            clockMinuteHandDrawableID = R.drawable.small_clock_prayer_time_alarm_current_m;
            clockDisableBackgroundID = R.drawable.small_clock_prayer_time_alarm_current_disable_bg;
        } else {
            clockBackgroundDrawableID = R.drawable.small_clock_prayer_time_alarm_pass_bg;
            clockHourHandDrawableID = R.drawable.small_clock_prayer_time_alarm_pass_h;
            clockMinuteHandDrawableID = R.drawable.small_clock_prayer_time_alarm_pass_m;
            clockDisableBackgroundID = R.drawable.small_clock_prayer_time_alarm_pass_disable_bg;
        }

        // Before API 21 the single-argument getDrawable is used; from 21 on the overload with a
        // theme argument is called with null.
        if (Build.VERSION.SDK_INT < 21) {
            backgroundImageView.setImageDrawable(getResources().getDrawable(clockBackgroundDrawableID));
        } else {
            backgroundImageView.setImageDrawable(getResources().getDrawable(clockBackgroundDrawableID, null));
        }
        if (Build.VERSION.SDK_INT < 21) {
            hourHand.setImageDrawable(getResources().getDrawable(clockHourHandDrawableID));
        } else {
            hourHand.setImageDrawable(getResources().getDrawable(clockHourHandDrawableID, null));
        }
        if (Build.VERSION.SDK_INT < 21) {
            minuteHand.setImageDrawable(getResources().getDrawable(clockMinuteHandDrawableID));
        } else {
            minuteHand.setImageDrawable(getResources().getDrawable(clockMinuteHandDrawableID, null));
        }
    }
}
