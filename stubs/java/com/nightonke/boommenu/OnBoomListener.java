// Stand-in for the BoomMenu library (com.nightonke.boommenu), which no registry here serves.
package com.nightonke.boommenu;

import com.nightonke.boommenu.BoomButtons.BoomButton;

public interface OnBoomListener {
    void onClicked(int index, BoomButton boomButton);

    void onBackgroundClick();

    void onBoomWillHide();

    void onBoomDidHide();

    void onBoomWillShow();

    void onBoomDidShow();
}
