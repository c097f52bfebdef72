/*
 * Holds no state; an instance carries nothing beyond its type.
 */
package com.rallera.share.ui.events;

public class GalleryEvent {

    public GalleryEvent(){}

}
