/*
 * Base class for a pull-to-refresh indicator whose height and arc follow the pull distance.
 * initView reads the screen height from the hosting Activity and sets maxHeight to a tenth of it.
 * Subclasses override initView to inflate their layout and assign overallLayout, circleView and
 * textView. setArcPercent turns a pull length into an arc angle on circleView. Then, on the UI
 * thread, it either sets the container height to that length or animates the height down to zero.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ObjectsRunnable;

public class PullToRefreshView extends RelativeLayout {

    protected Context context;

    public RelativeLayout overallLayout;
    public DrawArcView circleView;
    public TextView textView;

    public float maxHeight; // max height when full arc loaded
    /**
     * On a 1920 px screen this gives maxHeight = 192 px.
     */
    private float maxHeightRatio = 0.1f; // this view's max height will be this times of the screen height


    /**
     * Only this constructor calls initView; the other three leave maxHeight at 0 and the view
     * fields null.
     */
    public PullToRefreshView(Context context) {
        super(context);
        initView(context);
    }

    public PullToRefreshView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PullToRefreshView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public PullToRefreshView(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }

    protected void initView(Context context) {
        // get max height
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        maxHeight = screenHeight * maxHeightRatio;
    }

    // animate arc to percent
    // arc angle ranges from 0 to 360
    public void setArcPercent(float length, boolean hideAfterFull){
        // Clamps the length so the arc never passes a full circle; negative lengths are not
        // clamped.
        if (length > maxHeight) {
            length = maxHeight;
        }
        // With maxHeight 192, a pull of 96 px gives 96 / 192 * 360 = 180 degrees, which is then
        // truncated to an int.
        float angleLength = length / maxHeight * 360;
        int finalAngleLength = (int)angleLength;
        circleView.setCurrentArcLength(finalAngleLength);
        ((Activity) getContext()).runOnUiThread(new ObjectsRunnable(new Object[]{ (int)length, hideAfterFull }) {
                                                    @Override
                                                    public void run() {
                                                        final int height = (int) objects[0];
                                                        final boolean hide = (boolean) objects[1];

                                                        // Shrinks the container from its current layout
                                                        // height to 0 over 300 ms, relaying out on each
                                                        // frame.
                                                        if (hide) {  // animate overall height
                                                            ValueAnimator anim = ValueAnimator.ofInt(overallLayout.getLayoutParams().height, 0);
                                                            anim.setDuration(300);
                                                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                                @Override
                                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                                    Integer value = (Integer) animation.getAnimatedValue();
                                                                    overallLayout.getLayoutParams().height = value;
                                                                    overallLayout.requestLayout();
                                                                }
                                                            });
                                                            anim.start();
                                                        } else {
                                                            // Otherwise the container height follows the clamped
                                                            // pull length, in pixels.
                                                            overallLayout.getLayoutParams().height = height;
                                                            overallLayout.requestLayout();
                                                        }

                                                    }
                                                });
    }
}
