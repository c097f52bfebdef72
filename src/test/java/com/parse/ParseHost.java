package com.parse;

/**
 * Robolectric starts a new Application for each test in one process, where Parse may be
 * initialized once: this lets the host forget the last one.
 */
public final class ParseHost {
	private ParseHost() {
	}

	public static void forget() {
		// Both are cleared before the next Application's onCreate, so the new start does not meet
		// the last test's state.
		Parse.eventuallyQueue = null;
		ParsePlugins.reset();
	}
}
