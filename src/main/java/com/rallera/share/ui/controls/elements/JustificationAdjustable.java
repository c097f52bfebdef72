/*
 * Declares getting and setting a line justification: left, right, center or full.
 */
package com.rallera.share.ui.controls.elements;

public interface JustificationAdjustable {
    enum Justification {
        LEFT,
        RIGHT,
        CENTER,
        FULL
    }

    Justification getJustification();

    void setJustification(Justification justification);

}
