// Stand-in for the BoomMenu library (com.nightonke.boommenu), which no registry here serves.
package com.nightonke.boommenu.Animation;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;

public class AnimationManager {

    public static ObjectAnimator animate(Object target, String property, long delay, long duration,
                                         TimeInterpolator interpolator, float[] values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, values);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.start();
        return animator;
    }
}
