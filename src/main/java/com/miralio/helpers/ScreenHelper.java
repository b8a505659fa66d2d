/*
 * Converts density-independent pixels to pixels with the system density.
 */
package com.miralio.helpers;

import android.content.res.Resources;

public class ScreenHelper {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
