/*
 * Wraps a Button set at construction; package-private field allows same-package reassignment.
 */
package com.rallera.share.ui.events;

import com.rallera.share.ui.controls.Button;

public class ButtonEvent {

    public ButtonEvent(Button button) {
        this.button = button;
    }

    Button button;

    public Button getButton(){return this.button;}

}
