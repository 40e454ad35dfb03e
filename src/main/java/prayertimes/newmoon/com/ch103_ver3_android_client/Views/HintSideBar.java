/*
 * Builds, in code, a frame that holds a square hint label centred in it and a SideBar pinned to
 * the end edge, and registers itself as that SideBar's listener. Each chosen letter is written
 * into the label, which becomes visible, and is then forwarded to the outside listener. A release
 * hides the label and is forwarded as well. All three constructors run the same init.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A SideBar along the right edge plus a large hint in the middle that shows the letter being
 * touched. The letter events are passed on to the listener.
 */
public class HintSideBar extends FrameLayout implements SideBar.OnChooseLetterChangedListener {

    /**
     * GONE until the first letter is chosen, and hidden again on release.
     */
    private TextView hintLabel;
    /**
     * May be null; then events only update the hint label.
     */
    private SideBar.OnChooseLetterChangedListener listener;

    public HintSideBar(Context context) {
        super(context);
        init(context);
    }

    public HintSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HintSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Sizes are given in dp and multiplied by the density; for example, 72 dp at density 2
        // gives 144 px.
        float density = getResources().getDisplayMetrics().density;
        hintLabel = new TextView(context);
        hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        hintLabel.setTextColor(Color.WHITE);
        hintLabel.setBackgroundColor(0xAA333333);
        hintLabel.setGravity(Gravity.CENTER);
        hintLabel.setVisibility(View.GONE);
        int size = (int) (72 * density);
        // Added before the side bar, so the bar is drawn above the label wherever the two overlap.
        addView(hintLabel, new LayoutParams(size, size, Gravity.CENTER));

        SideBar sideBar = new SideBar(context);
        sideBar.setOnChooseLetterChangedListener(this);
        // The bar is 24 dp wide and as tall as the frame. Gravity.END places it on the right in
        // left-to-right layouts.
        addView(sideBar, new LayoutParams((int) (24 * density), LayoutParams.MATCH_PARENT, Gravity.END));
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void setOnChooseLetterChangedListener(SideBar.OnChooseLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChooseLetter(String s) {
        hintLabel.setText(s);
        hintLabel.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onChooseLetter(s);
        }
    }

    @Override
    public void onNoChooseLetter() {
        hintLabel.setVisibility(View.GONE);
        if (listener != null) {
            listener.onNoChooseLetter();
        }
    }
}
