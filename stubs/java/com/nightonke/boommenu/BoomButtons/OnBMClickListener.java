// Stand-in for the BoomMenu library (com.nightonke.boommenu), which no registry here serves.
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
