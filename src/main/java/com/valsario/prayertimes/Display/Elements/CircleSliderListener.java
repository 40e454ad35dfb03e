/*
 * Callback contract: implementers receive a slider's timeFrame10, rate and degree values on each
 * update.
 */
package com.valsario.prayertimes.Display.Elements;

public abstract class CircleSliderListener {
    public abstract void sliderUpdate(double timeFrame10, double rate, double degree);
}
