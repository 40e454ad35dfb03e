/*
 * Draws one arc of a circle as a stroked path. setupCircle runs in every constructor so the path
 * and paint exist early, onSizeChanged derives the radius and stroke width from the width, and
 * setDegrees stores the arc and requests a redraw. Angles follow the Canvas arc convention: 0 at 3
 * o'clock, positive sweep clockwise.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleStroke extends View {
    public float barWidthRatio = 0.025f;
    public float barDistanceRatio = 0.05f;
    /**
     * Applied to the paint once in setupCircle, so changing this field later does not recolour the
     * arc.
     */
    public int barColor = Color.parseColor("#25AD48");
    float radius;
    public float barStartDegree = 0;
    public float barSweepDegree = 0;
    Path circlePath;
    Paint circlePaint;

    public CircleStroke(Context context) {
        super(context);
        setupCircle();
    }

    public CircleStroke(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCircle();
    }

    public CircleStroke(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupCircle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupValues();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both axes are centred at width / 2, so the circle is vertically centred only in a square
        // view. Until onSizeChanged runs, radius is 0.
        float l = (float) (getWidth() / 2.0 - radius);
        float t = l;
        float r = (float) (getWidth() / 2.0 + radius);
        float b = r;
        RectF rf = new RectF(l, t, r, b);
        if (circlePath != null) {
            // Every draw pass rebuilds the path from the current degrees and radius.
            circlePath.reset();
            circlePath.addArc(rf, barStartDegree, barSweepDegree);
            canvas.drawPath(circlePath, circlePaint);
        }
    }

    /**
     * With width 400: the stroke is 10 wide, the distance 20, and radius = (400 - 10) / 2 - 20 =
     * 175. Half the stroke is subtracted so the outer edge stays inside the view.
     */
    protected void setupValues() {
        float barWidth = getWidth() * barWidthRatio;
        float barDistance = getWidth() * barDistanceRatio;
        radius = (getWidth() - barWidth) / 2 - barDistance;
        circlePaint.setStrokeWidth(barWidth);
    }

    /**
     * A zero sweep leaves nothing visible.
     */
    public void clean() {
        this.setDegrees(0.0f, 0.0f);
    }

    public void setDegrees(float startDegree, float sweepDegree) {
        this.barStartDegree = startDegree;
        this.barSweepDegree = sweepDegree;
        if (circlePath != null) {
            // Clears the previous arc; onDraw rebuilds it from the new degrees.
            circlePath.reset();
        }
        this.invalidate();
    }

    private void setupCircle() {
        circlePath = new Path();
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(barColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
    }
}
