package com.rallera.share.events;

/**
 * Used to notify subscribers when the camera sends data to the app
 *
 */
public class CameraEvent {

}
