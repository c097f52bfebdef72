package com.rallera.share.events;

/**
 * Used to notify subscribers the album has been selected by the user
 *
 */
public class AlbumEvent {

}
