/*
 * Draws a gray, round-capped arc that starts at the top of the view. Its sweep is set in degrees
 * through setCurrentArcLength, which also triggers a redraw.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DrawArcView extends View {

    private float circleWidth       = 10;
    /**
     * -90 degrees is twelve o'clock, because Canvas angles start at three o'clock and run
     * clockwise.
     */
    private float startAngle        = -90;
    private float currentAngleLength = 0;

    public DrawArcView(Context context)  { super(context); }
    public DrawArcView(Context context, AttributeSet attrs) { super(context, attrs); }
    public DrawArcView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int radius= getWidth()/2;
        // The bounds come from the width alone and are inset by the stroke width so the stroke
        // stays inside the view; a view 200 pixels wide gives the square 10,10 to 190,190.
        RectF arcRect= new RectF(circleWidth, circleWidth, 2*radius-circleWidth, 2*radius-circleWidth);
        drawArc(canvas, arcRect);
    }

    private void drawArc(Canvas canvas, RectF rect) {

        Paint greenPaint = new Paint();

        greenPaint.setStrokeJoin(Paint.Join.ROUND);
        greenPaint.setStrokeCap(Paint.Cap.ROUND);
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setAntiAlias(true);
        greenPaint.setStrokeWidth(circleWidth);
        greenPaint.setColor(Color.GRAY);
        canvas.drawArc(rect, startAngle, currentAngleLength, false, greenPaint);
    }

    public void setCurrentArcLength(int currentLength) {
        // Values above 360 are capped to one full turn; smaller values pass through unchanged.
        currentAngleLength = currentLength > 360? 360: currentLength;
        invalidate();
    }
}
