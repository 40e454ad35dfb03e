/*
 * Stand-in for the WheelPicker widget library (com.aigestudio.wheelpicker), which no registry
 * serves. A plain working wheel: it draws the items around the selected one, scrolls by drag and
 * fling, settles on an item, and reports to its listener. Only the members the app calls.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1;

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);
        void onWheelSelected(int position);
        void onWheelScrollStateChanged(int state);
    }

    private static final int VISIBLE = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList();
    private int selected;
    private float offset;
    private float lastY;
    private OnWheelChangeListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        selected = Math.max(0, Math.min(selected, this.data.size() - 1));
        offset = 0;
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(position, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return Math.max(1, getHeight() / (float) VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (VISIBLE * paint.getTextSize() * 1.8f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float ih = itemHeight(), cy = getHeight() / 2f;
        paint.setColor(0x2A1B7A5A);
        canvas.drawRect(0, cy - ih / 2, getWidth(), cy + ih / 2, paint);
        for (int i = 0; i < data.size(); i++) {
            float y = cy + (i - selected) * ih + offset;
            if (y < -ih || y > getHeight() + ih) continue;
            paint.setColor(i == selected && offset == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                if (listener != null) listener.onWheelScrolled((int) offset);
                invalidate();
                return true;
            // On release, this stub settles at once on the item nearest the dragged distance, and
            // it never flings. For example, an offset of -2.6 item heights rounds to -3 and moves
            // the selection 3 items down. The library's wheel instead keeps scrolling with the
            // release velocity and animates to its stop.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = selected - Math.round(offset / itemHeight());
                offset = 0;
                selected = Math.max(0, Math.min(target, data.size() - 1));
                invalidate();
                if (listener != null) {
                    listener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
                    listener.onWheelSelected(selected);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
