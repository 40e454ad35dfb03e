package com.valsario.prayertimes.Display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * The digital clock of a prayer-time cell: the reminder offset in minutes over the time the
 * reminder rings, drawn off screen into a bitmap. Its colour tells whether the prayer is past,
 * current or still to come; currentTextColor hands that colour to the cell's labels.
 */
public class StaticDigitalClock extends View {

    private static final long PRAYER_WINDOW_MILLIS = 300 * 1000;
    private static final int FUTURE_COLOR = Color.parseColor("#414141");
    private static final int CURRENT_COLOR = Color.parseColor("#2CE392");
    private static final int PASS_COLOR = Color.parseColor("#A0A0A0");

    public int currentTextColor = FUTURE_COLOR;

    private int clockWidth;
    private int clockHeight;
    private String offsetText = "";
    private String alarmTimeText = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StaticDigitalClock(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setupDigitalClock(int w, int h) {
        clockWidth = Math.max(w, 1);
        clockHeight = Math.max(h, 1);
    }

    /**
     * aheadMinutes is the reminder offset, zero or negative: the reminder rings that many minutes
     * from the adjusted start.
     */
    public void setPrayerName(String name, Date adjustedStartDate, Integer aheadMinutes) {
        int ahead = aheadMinutes == null ? 0 : aheadMinutes;
        offsetText = ahead + "'";
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(adjustedStartDate.getTime() + ahead * 60000L));
        alarmTimeText = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        Date now = new Date();
        if (now.before(adjustedStartDate)) {
            currentTextColor = FUTURE_COLOR;
        } else if (now.after(new Date(adjustedStartDate.getTime() + PRAYER_WINDOW_MILLIS))) {
            currentTextColor = PASS_COLOR;
        } else {
            currentTextColor = CURRENT_COLOR;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(currentTextColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(clockWidth / 30f, 1f));
        float r = Math.min(clockWidth, clockHeight) / 2f - paint.getStrokeWidth();
        canvas.drawCircle(clockWidth / 2f, clockHeight / 2f, r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(clockHeight / 3.5f);
        canvas.drawText(offsetText, clockWidth / 2f, clockHeight / 2f, paint);
        paint.setTextSize(clockHeight / 5.5f);
        canvas.drawText(alarmTimeText, clockWidth / 2f, clockHeight * 0.72f, paint);
    }

    public Bitmap screenshot() {
        measure(View.MeasureSpec.makeMeasureSpec(clockWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(clockHeight, View.MeasureSpec.EXACTLY));
        layout(0, 0, clockWidth, clockHeight);
        Bitmap bitmap = Bitmap.createBitmap(clockWidth, clockHeight, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
