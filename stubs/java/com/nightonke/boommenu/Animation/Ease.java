// Stand-in for the BoomMenu library (com.nightonke.boommenu), which no registry here serves.
package com.nightonke.boommenu.Animation;

import android.animation.TimeInterpolator;

// Ease-out-back: passes the end a little, then settles on it
public class Ease implements TimeInterpolator {

    private static final float OVERSHOOT = 1.70158f;

    public static Ease getInstance(EaseEnum easeEnum) {
        // The enum is ignored here and every call gives a new ease-out-back, whereas the library
        // picks the curve by enum.
        return new Ease();
    }

    @Override
    public float getInterpolation(float t) {
        t -= 1;
        return t * t * ((OVERSHOOT + 1) * t + OVERSHOOT) + 1;
    }
}
