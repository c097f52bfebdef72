/*
 * A Robolectric shadow that replaces both FlurryAgent.logEvent overloads. Each appends one string
 * to a shared static list and reports the event as recorded, so tests can inspect what the app
 * logged.
 */
package com.rallera.over.share;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Flurry's service is not reached from here: this records the events the app logs.
 */
@Implements(FlurryAgent.class)
public class ShadowFlurryAgent {
	/**
	 * Static, so it lives across every test in the JVM. Callers clear it before use.
	 */
	static final List<String> events = new ArrayList<>();

	@Implementation
	protected static FlurryEventRecordStatus logEvent(String name) {
		events.add(name);
		return FlurryEventRecordStatus.kFlurryEventRecorded;
	}

	@Implementation
	protected static FlurryEventRecordStatus logEvent(String name, Map<String, String> parameters) {
		// Appends the map's toString to the name, so a name "x" with parameters {sku=a} is stored
		// as "x{sku=a}".
		events.add(name + parameters);
		return FlurryEventRecordStatus.kFlurryEventRecorded;
	}
}
