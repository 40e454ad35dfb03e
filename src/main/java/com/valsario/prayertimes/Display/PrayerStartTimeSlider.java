/*
 * A CircleSlider that keeps all inherited behaviour and only overrides redefineProperties to set
 * its selected diameter ratio to 0.05 and its bar width ratio to 0.01.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.util.AttributeSet;

public class PrayerStartTimeSlider extends CircleSlider {

    public PrayerStartTimeSlider(Context context) {
        super(context);
    }
    
    public PrayerStartTimeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrayerStartTimeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void redefineProperties() {
        selectedDiameterRatio = 0.05f;
        barWidthRatio = 0.01f;
    }

}
