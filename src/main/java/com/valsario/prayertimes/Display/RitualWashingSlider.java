/*
 * Gives CircleSlider fixed settings by overriding redefineProperties: a selected diameter and bar
 * width as ratios, one clockwise colour, direction value 1, and both head and tail visible.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class RitualWashingSlider extends CircleSlider {

    public RitualWashingSlider(Context context) {
        super(context);
    }

    public RitualWashingSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RitualWashingSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void redefineProperties() {
        selectedDiameterRatio = 0.05f;
        barWidthRatio = 0.01f;
        clockwiseColor = Color.parseColor("#2ED5DB");
        possibleDirection = 1;
        headAndTailVisibilities = new int[]{VISIBLE, VISIBLE};
    }
}
