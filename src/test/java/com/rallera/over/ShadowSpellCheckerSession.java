package com.rallera.over;

import android.os.Handler;
import android.os.Looper;
import android.service.textservice.SpellCheckerService;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A spell checker session as the device runs it: each request goes to the spell checker's
 * session and its answer comes back to the listener later, on the main thread.
 */
@Implements(SpellCheckerSession.class)
public class ShadowSpellCheckerSession {
	private SpellCheckerService.Session checker;
	private SpellCheckerSession.SpellCheckerSessionListener listener;

	/**
	 * ShadowTextServicesManager sets both before it returns the session. Until then,
	 * getSuggestions would meet null.
	 */
	void connect(SpellCheckerService.Session checker, SpellCheckerSession.SpellCheckerSessionListener listener) {
		this.checker = checker;
		this.listener = listener;
	}

	@Implementation
	protected void getSuggestions(TextInfo textInfo, int suggestionsLimit) {
		// The checker answers at once, but the listener hears only when the main looper runs the
		// posted message, as on a device.
		SuggestionsInfo info = checker.onGetSuggestions(textInfo, suggestionsLimit);
		// One request gives one answer, in a one-element array.
		new Handler(Looper.getMainLooper()).post(() -> listener.onGetSuggestions(new SuggestionsInfo[] {info}));
	}

	@Implementation
	protected void close() {
	}
}
