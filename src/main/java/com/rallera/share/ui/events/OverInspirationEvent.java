/*
 * Holds no fields, so instances differ only by their class type.
 */
package com.rallera.share.ui.events;

public class OverInspirationEvent {

    public OverInspirationEvent() {
    }

}
