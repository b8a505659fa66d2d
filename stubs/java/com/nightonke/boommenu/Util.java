// Stand-in for the BoomMenu library (com.nightonke.boommenu), which no registry here serves.
package com.nightonke.boommenu;

import android.content.res.TypedArray;

public class Util {

    // The dimension at index, or else the default dimension, in pixels
    public static int getDimenOffset(TypedArray typedArray, int index, int defaultDimenId) {
        return typedArray.getDimensionPixelOffset(index,
                typedArray.getResources().getDimensionPixelOffset(defaultDimenId));
    }
}
