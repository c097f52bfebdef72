package com.rallera.share.events;

/**
 * Used to notify subscribers when the UserVoice has been selected by the user
 *
 */
public class UserVoiceEvent {

}
