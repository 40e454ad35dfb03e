/*
 * Animates a view's height from a start value to a target value by writing an interpolated height
 * into its layout params on each frame and requesting a new layout.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeHeightAnimation extends Animation {
    private final int targetHeight;
    private final int startHeight;
    private View view;

    /**
     * The argument order is target height first, then start height.
     */
    public ResizeHeightAnimation(View view, int targetHeight, int startHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation truncated to int; for example, start 100, target 300 and
        // interpolatedTime 0.5 give 100 + 200 * 0.5 = 200.
        int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
