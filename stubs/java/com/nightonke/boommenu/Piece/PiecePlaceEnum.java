// Stand-in for the BoomMenu library (com.nightonke.boommenu), which no registry here serves.
package com.nightonke.boommenu.Piece;

public enum PiecePlaceEnum {
    DOT_2_1
}
