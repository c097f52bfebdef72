/*
 * Lets an element's spacing between lines change by a relative amount.
 */
package com.rallera.share.ui.controls.elements;

public interface LineSpacingAdjustable {
    void adjustLineSpacing(float value);
}
