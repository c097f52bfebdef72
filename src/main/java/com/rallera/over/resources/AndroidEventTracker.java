/*
 * Registers itself on the event bus and forwards each OverTrackEvent to FlurryAgent analytics.
 * Every event name gets the "_" prefix, so "share" is logged as "_share". Parameters are sent only
 * when the event carries them.
 */
package com.rallera.over.resources;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.rallera.share.events.OverTrackEvent;

public class AndroidEventTracker {
	private static final String EVENT_PREFIX = "_";

	private EventBus eventBus;
	private Activity activity;

	public AndroidEventTracker(Activity activity, EventBus eventBus) {
		this.activity = activity;
		this.eventBus = eventBus;

		// Registering in the constructor means each new instance starts receiving events at once.
		this.eventBus.register(this);
	}

	@Subscribe
	public void onTrackEvent(OverTrackEvent event) {
		// all event names prefixed with _
		if (event.getParameters() == null) {
			FlurryAgent.logEvent(EVENT_PREFIX + event.getEventName());
		} else {
			FlurryAgent.logEvent(EVENT_PREFIX + event.getEventName(), event.getParameters());
		}
	}
}
