/*
 * Draws the 26 letters in equal rows over the view's height, highlighting the chosen row in green,
 * and maps touch heights to row indexes. The chosen index is the state shared by onTouchEvent and
 * onDraw: each touch may change it and then forces a redraw. The listener is told when the row
 * changes and when the finger lifts or the gesture is cancelled.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A–Z index. Touching or dragging over it reports the letter under the finger; lifting
 * the finger reports that no letter is chosen.
 */
public class SideBar extends View {

    public interface OnChooseLetterChangedListener {
        void onChooseLetter(String s);

        void onNoChooseLetter();
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnChooseLetterChangedListener listener;
    /**
     * -1 means no letter is chosen. Because lifting resets it to -1, the next touch-down always
     * reports a letter.
     */
    private int chosen = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnChooseLetterChangedListener(OnChooseLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        // The text is 80% of the smaller of row height and view width, so letters fit both ways.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.rgb(0x25, 0xAD, 0x48) : Color.GRAY);
            // The baseline sits at 0.8 of each row; for example, a height of 520 gives 20-pixel
            // rows, and "A" is drawn at y 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y to a row; for example, y 250 on a height of 520 gives 12.5, which becomes row
        // 12, "M".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // A drag above or below the view gives an index out of range, so it is clamped to 0
        // through 25.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (listener != null) {
                listener.onNoChooseLetter();
            }
        } else if (index != chosen) {
            chosen = index;
            if (listener != null) {
                listener.onChooseLetter(LETTERS[index]);
            }
        }
        invalidate();
        // Consuming the event makes the later move and up events of the gesture come to this view.
        return true;
    }
}
