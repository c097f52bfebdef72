/*
 * Only the parameters can change after construction; they stay null until setParameters is called.
 */
package com.rallera.share.events;

import java.util.Map;

/**
 * An analytics event: a name and, optionally, its parameters.
 */
public class OverTrackEvent {
	private final String eventName;
	private Map<String, String> parameters;

	public OverTrackEvent(String eventName) {
		this.eventName = eventName;
	}

	public String getEventName() {
		return eventName;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
}
