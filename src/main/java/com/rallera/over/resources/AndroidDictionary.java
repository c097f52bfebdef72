/*
 * Checks single words against the device spell checker and reports misspellings on the event bus.
 * createSession must run before checkSpelling does anything, and closeSession ends the session.
 * Each request gets a cookie number that is stored with its word in cookieMap. The asynchronous
 * onGetSuggestions callback uses that cookie to find the word again.
 */
package com.rallera.over.resources;

import android.app.Activity;
import android.content.Context;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.rallera.share.events.DictionaryEvent;
import com.rallera.share.resources.OverDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AndroidDictionary
		implements SpellCheckerSession.SpellCheckerSessionListener, OverDictionary {

	private Activity activity;
	private EventBus eventBus;

	private SpellCheckerSession session;
	/**
	 * Increases by one per request, so requests get cookies 0, 1, 2 and so on, and each cookie
	 * maps to one word.
	 */
	private Integer currentCookie;
	private Map<Integer, String> cookieMap;

	@Inject
	public AndroidDictionary(Activity activity, EventBus eventBus) {
		this.activity = activity;
		this.eventBus = eventBus;
		currentCookie = 0;
		cookieMap = new HashMap<>();
	}

	public void createSession() {
		TextServicesManager textService = (TextServicesManager) activity.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
		session = textService.newSpellCheckerSession(null, Locale.getDefault(), this, false);
	}

	public void closeSession() {
		if (session != null) {
			session.close();
		}
	}

	@Override
	public void checkSpelling(String word) {
		// Null or empty words and calls made before createSession are ignored.
		if (session != null && word != null && !word.isEmpty()) {
			// At most 5 suggestions are requested, and the TextInfo sequence number is always 0.
			session.getSuggestions(
					new TextInfo(word, currentCookie, 0),
					5);

			cookieMap.put(currentCookie, word);
			currentCookie++;
		}
	}

	@Override
	public void onGetSuggestions(SuggestionsInfo[] suggestionsInfos) {
		for (SuggestionsInfo suggestion : suggestionsInfos) {
			String word = cookieMap.get(suggestion.getCookie());
			if (word != null) {
				// The entry is removed once answered, so the map holds only pending words.
				cookieMap.remove(suggestion.getCookie());

				// A result with zero suggestions posts no event.
				if (suggestion.getSuggestionsCount() > 0) {
					List<String> suggestions = new ArrayList<>();
					boolean noError = false;
					for (int i = 0; i < suggestion.getSuggestionsCount(); i++) {
						String suggested = suggestion.getSuggestionAt(i);
						// For example, "teh" with suggestions "the" and "ten" posts a failed
						// DictionaryEvent carrying both. "cat" with "cat" among its suggestions
						// posts nothing.
						if (word.equals(suggested)) {
							// If suggestion matches input, no error.
							noError = true;
							break;
						} else {
							suggestions.add(suggested);
						}
					}

					if (!noError) {
						DictionaryEvent event = new DictionaryEvent(false, word, suggestions);
						eventBus.post(event);
					}
				}
			}
		}
	}

	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
		// Not used
	}
}
