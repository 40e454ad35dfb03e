/*
 * Draws a bar filled from the left edge across the full height, out to percentage of the view's
 * width. percentage is a fraction, so 0.25 on a 400 px view fills 0 to 100 px. setPercent stores
 * the value and requests a redraw, and setBarColor picks the fill, with a fixed default color
 * otherwise.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ProgressPercentageView extends View {
    public float percentage = 0f;
    public String colorString = null;

    public ProgressPercentageView(Context context) {
        super(context);
    }

    public ProgressPercentageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ProgressPercentageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public ProgressPercentageView(Context context, AttributeSet attrs, int defStyleAttr, int styleRes){
        super(context, attrs, defStyleAttr, styleRes);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        if (colorString != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // colorString must be a valid color string such as #RRGGBB.
            paint.setColor(Color.parseColor(colorString));
        } else {
            paint.setColor(Color.parseColor("#00DB6B"));
        }
        Path path = new Path();
        path.moveTo(0, 0);
        // Width times percentage is not clamped: values above 1 reach past the right edge, where
        // the canvas clips them.
        path.lineTo(getWidth() * percentage, 0);
        path.lineTo(getWidth() * percentage, getHeight());
        path.lineTo(0, getHeight());
        path.lineTo(0, 0);

        canvas.drawPath(path, paint);
    }

    public void setBarColor(String color){
        // Null or blank strings are ignored and the previous color is kept. A new color appears
        // only at the next redraw, since this method does not invalidate.
        if (color != null && color.trim().length() != 0){
            colorString = color;
        }
    }

    public void setPercent(float p){
        // invalidate schedules onDraw; writing the public field directly would not redraw.
        percentage = p;
        invalidate();
    }
}
