package com.rallera.share.events;

/**
 * An application-wide event, with the reason it was posted where one is given.
 */
public class GeneralEvent {
	public enum EventType {
		SHOW_LOADER, HIDE_LOADER, NO_KEYBOARD_CHANGE
	}

	public enum Reason {
		SAVE_COMPLETED
	}

	private final EventType eventType;
	/**
	 * The reason is null when the one-argument constructor is used.
	 */
	private final Reason reason;

	public GeneralEvent(EventType eventType) {
		this(eventType, null);
	}

	public GeneralEvent(EventType eventType, Reason reason) {
		this.eventType = eventType;
		this.reason = reason;
	}

	public EventType getEventType() {
		return eventType;
	}

	public Reason getReason() {
		return reason;
	}
}
