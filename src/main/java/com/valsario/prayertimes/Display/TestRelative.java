/*
 * RelativeLayout that, the first time it gets a size, adds a TextView with fixed text filling it
 * and requests a redraw.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TestRelative extends RelativeLayout {
    ImageView iv;
    TextView tv;

    public TestRelative(Context context) {
        super(context);
    }

    public TestRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestRelative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This runs on every size change, so the TextView is added only the first time.
        if (tv == null) {
            setupRelative();
        }
    }

    /**
     * setWillNotDraw(false) lets the layout's own onDraw run, and invalidate schedules a redraw
     * after the child is added. Calling this before the first size change sets tv, so
     * onSizeChanged will not add a second TextView; each direct call still adds another.
     */
    public void setupRelative() {
        setWillNotDraw(false);
        tv = new TextView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        tv.setLayoutParams(lp);
        tv.setText("test test");
        addView(tv);
        invalidate();
    }
}
