/*
 * Carries no data, so a subscriber learns nothing from it beyond its type.
 */
package com.rallera.share.events;

public class CropEvent {

}
