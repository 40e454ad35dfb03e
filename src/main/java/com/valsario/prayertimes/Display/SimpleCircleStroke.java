/*
 * Draws one arc of a circle as a stroked, anti-aliased line, with the radius, stroke width, colour
 * and start and sweep angles set by setupCircle. Nothing is drawn until setupCircle creates the
 * path and paint; setDegrees and setCircleColor then change the arc or colour and redraw.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SimpleCircleStroke extends View {
    public float radius;
    public float barWidth;
    public int barColor;
    public float barStartDegree = 0.0f;
    public float barSweepDegree = 0.0f;

    Path circlePath;
    Paint circlePaint;

    public SimpleCircleStroke(Context context) {
        super(context);
    }

    public SimpleCircleStroke(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleCircleStroke(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circle is centred at half the width on both axes, so the view is expected to be
        // square; with width 200 and radius 80 the bounds run from 20 to 180.
        float l = (float) (getWidth() / 2.0 - radius);
        float t = l;
        float r = (float) (getWidth() / 2.0 + radius);
        float b = r;
        RectF rf = new RectF(l, t, r, b);

        // The path is rebuilt on every draw; angles are in degrees, with 0 at the right and
        // positive sweeps clockwise.
        if (circlePath != null) {
            circlePath.reset();
            circlePath.addArc(rf, barStartDegree, barSweepDegree);
            canvas.drawPath(circlePath, circlePaint);
        }
    }

    public void setupCircle(float radius, float barWidth, int barColor, float startDegree, float sweepDegree) {
        this.radius = radius;
        this.barWidth = barWidth;
        this.barColor = barColor;

        circlePath = new Path();

        circlePaint = new Paint();

        circlePaint.setAntiAlias(true);
        circlePaint.setColor(barColor);
        // The stroke is centred on the circle line, so it reaches half the bar width beyond the
        // radius.
        circlePaint.setStrokeWidth(barWidth);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);

        setDegrees(startDegree, sweepDegree);
    }

    public void setDegrees(float startDegree, float sweepDegree) {
        this.barStartDegree = startDegree;
        this.barSweepDegree = sweepDegree;
        if (circlePath != null) {
            circlePath.reset();
        }
        invalidate();
    }

    /**
     * Relies on the paint that setupCircle creates, so it must be called after that; the same
     * colour causes no redraw.
     */
    public void setCircleColor(int colorNum) {
        if (this.barColor != colorNum) {
            this.barColor = colorNum;
            circlePaint.setColor(this.barColor);
            invalidate();
        }
    }
}
