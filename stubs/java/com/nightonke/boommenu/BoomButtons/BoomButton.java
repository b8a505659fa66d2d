// Stand-in for the BoomMenu library (com.nightonke.boommenu), which no registry here serves.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BoomButton extends FrameLayout {

    protected BoomButton(Context context) {
        super(context);
    }
}
