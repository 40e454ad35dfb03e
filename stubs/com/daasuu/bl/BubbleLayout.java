/*
 * Stand-in for the BubbleLayout library (com.daasuu.bl), which no registry serves: a FrameLayout
 * drawn as a rounded bubble with an arrow at its bottom edge, at a movable position. Only the
 * members the app calls.
 */
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float arrowPosition;

    public BubbleLayout(Context context) {
        this(context, null, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        arrowPosition = 12 * density;
        paint.setColor(0xF0FFFFFF);
        setWillNotDraw(false);
        int pad = (int) (8 * density);
        setPadding(pad, pad, pad, pad + (int) getArrowHeight());
    }

    public float getArrowWidth() {
        return 16 * density;
    }

    private float getArrowHeight() {
        return 8 * density;
    }

    /** Moves the arrow's left edge to this many pixels from the bubble's left edge. */
    public BubbleLayout setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - getArrowHeight();
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), bottom), 6 * density, 6 * density, paint);
        Path arrow = new Path();
        arrow.moveTo(arrowPosition, bottom);
        arrow.lineTo(arrowPosition + getArrowWidth() / 2, getHeight());
        arrow.lineTo(arrowPosition + getArrowWidth(), bottom);
        arrow.close();
        canvas.drawPath(arrow, paint);
        super.onDraw(canvas);
    }
}
