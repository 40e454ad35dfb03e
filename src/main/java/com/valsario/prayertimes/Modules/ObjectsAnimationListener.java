package com.valsario.prayertimes.Modules;

import android.view.animation.Animation;

/**
 * Carries an array into an Animation.AnimationListener. The callbacks themselves do nothing.
 */
public class ObjectsAnimationListener implements Animation.AnimationListener {
    public Object[] objects;

    public ObjectsAnimationListener(Object[] o) {
        this.objects = o;
    }

    public void onAnimationStart(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {

    }

    public void onAnimationRepeat(Animation animation) {

    }
}
