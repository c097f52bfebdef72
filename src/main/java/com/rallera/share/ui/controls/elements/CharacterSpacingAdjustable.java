/*
 * Lets an element's spacing between characters change by a relative amount.
 */
package com.rallera.share.ui.controls.elements;

public interface CharacterSpacingAdjustable {
    void adjustCharacterSpacing(float value);
}
