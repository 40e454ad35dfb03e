/*
 * A speech-bubble layout that shows a prayer's name and the time between now and that prayer's
 * start, formatted by TimeDigitHelper. setPrayerName resolves a string resource by name, and
 * setStartTime stores the start date and shows the difference once. startTickTime then refreshes
 * that text every second from a Timer until stopTickTime cancels it.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TimeDigitHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class PrayerTimeBubbleLayout extends BubbleLayout {

    /**
     * Shared by setStartTime and the tick task; startTickTime schedules nothing while it is null.
     */
    private Date prayerStartDate;
    private Timer tickTimer;
    private TimerTask tickTimerTask;

    public PrayerTimeBubbleLayout(Context context) {
        super(context);
        initView();
    }

    public PrayerTimeBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PrayerTimeBubbleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {

    }

    public void setPrayerName(String prayerName) {
        TextView tv = (TextView)this.findViewById(R.id.prayer_times_popup_title_label);
        // prayerName must match the name of a string resource in this package; getIdentifier
        // returns 0 when no such resource exists.
        int id = getResources().getIdentifier(prayerName, "string", getContext().getPackageName());
        tv.setText(id);
    }

    public void setStartTime(Date prayerStartDate) {
        this.prayerStartDate = prayerStartDate;
        // Absolute difference in whole seconds, so a start 90 seconds away in either direction
        // gives 90.
        long diff = Math.abs(new Date().getTime() - this.prayerStartDate.getTime()) / 1000L;
        String timePass = TimeDigitHelper.convertSecondsToHHmmss(diff);
        TextView tv = (TextView)this.findViewById(R.id.prayer_times_popup_subtitle_label);
        tv.setText(timePass);
    }

    public void startTickTime() {
        // Cancelling first stops a repeated call from leaving an older timer running alongside the
        // new one.
        this.stopTickTime();
        if (this.prayerStartDate != null) {
            tickTimerTask = new TimerTask() {
                @Override
                public void run() {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String timePassString = TimeDigitHelper.convertSecondsToHHmmss(Math.abs(new Date().getTime() - prayerStartDate.getTime()) / 1000L);
                            TextView tv = (TextView)findViewById(R.id.prayer_times_popup_subtitle_label);
                            tv.setText(timePassString);
                        }
                    });
                }
            };

            // A new Timer each time, because a cancelled Timer cannot schedule again; the first
            // tick runs at once, then one every 1000 ms.
            this.tickTimer = new Timer();
            this.tickTimer.schedule(tickTimerTask, 0, 1000);
        }
    }

    /**
     * Does nothing harmful when no timer is running; the fields keep their cancelled objects until
     * startTickTime replaces them.
     */
    public void stopTickTime() {
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        if (tickTimerTask != null) {
            tickTimerTask.cancel();
        }
    }
}
