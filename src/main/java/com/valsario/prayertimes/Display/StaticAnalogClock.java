package com.valsario.prayertimes.Display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.valsario.prayertimes.R;

import java.util.Date;

/**
 * An AnalogClock that does not tick: it shows a prayer's start time and is drawn off screen into a
 * bitmap for a list cell. The face tells whether the prayer is past, current or still to come.
 */
public class StaticAnalogClock extends AnalogClock {

    /**
     * A prayer counts as current for five minutes after it starts, as in PrayerDisplayHelper.
     */
    private static final long PRAYER_WINDOW_MILLIS = 300 * 1000;

    public StaticAnalogClock(Context context) {
        super(context);
    }

    public StaticAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticAnalogClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sizes the clock to w × h. No timer is started.
     */
    public void setupStaticClock(int w, int h) {
        isFlexible = false;
        clockWidth = w;
        clockHeight = h;
        if (backgroundImageView == null) {
            setClockBackground(null);
            setClockHands(null, null);
            setupClock();
        } else {
            backgroundImageView.getLayoutParams().width = w;
            backgroundImageView.getLayoutParams().height = h;
            hourHand.getLayoutParams().width = w;
            hourHand.getLayoutParams().height = h;
        }
    }

    public void setPrayerName(String name, Date date) {
        setTime(date);
        setImageWithDate(date, new Date(date.getTime() + PRAYER_WINDOW_MILLIS));
    }

    protected void setImageWithDate(Date prayerStartDate, Date prayerEndDate) {
        Date n = new Date();
        if (n.before(prayerStartDate)) {
            clockBackgroundDrawableID = R.drawable.small_clock_prayer_time_start_future_bg;
        } else if (n.after(prayerEndDate)) {
            clockBackgroundDrawableID = R.drawable.small_clock_prayer_time_start_pass_bg;
        } else {
            clockBackgroundDrawableID = R.drawable.small_clock_prayer_time_start_current_bg;
        }
        if (Build.VERSION.SDK_INT < 21) {
            backgroundImageView.setImageDrawable(getResources().getDrawable(clockBackgroundDrawableID));
        } else {
            backgroundImageView.setImageDrawable(getResources().getDrawable(clockBackgroundDrawableID, null));
        }
    }

    /**
     * Lays the clock out at its size and draws it into a new bitmap.
     */
    public Bitmap screenshot() {
        int w = Math.max(clockWidth, 1);
        int h = Math.max(clockHeight, 1);
        measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
