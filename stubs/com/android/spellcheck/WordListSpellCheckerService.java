/*
 * Stand-in for the device's spell checker service, which Robolectric does not have. It holds a
 * small English word list: a listed word is echoed back as its own suggestion, as a spell checker
 * does for a correct word, and any other word gets the listed words within one edit of it. The
 * start and the tests hand its sessions to the app's TextServicesManager through Robolectric.
 */
package com.android.spellcheck;

import android.service.textservice.SpellCheckerService;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WordListSpellCheckerService extends SpellCheckerService {
	private static final List<String> WORDS = Arrays.asList(
			"a", "about", "after", "all", "and", "are", "art", "at", "be", "best", "big", "blue", "but", "by",
			"can", "cat", "city", "day", "do", "dog", "for", "from", "fun", "go", "good", "great", "have",
			"held", "hello", "help", "her", "here", "hero", "his", "home", "i", "in", "is", "it", "just",
			"know", "life", "light", "like", "love", "make", "me", "more", "my", "new", "night", "no", "not",
			"now", "of", "on", "one", "or", "our", "out", "over", "photo", "red", "sea", "see", "so", "sun",
			"text", "that", "the", "this", "time", "to", "today", "up", "us", "was", "we", "what", "when",
			"with", "word", "words", "world", "yes", "you", "your");

	@Override
	public Session createSession() {
		return new Session() {
			@Override
			public void onCreate() {
			}

			@Override
			public SuggestionsInfo onGetSuggestions(TextInfo textInfo, int suggestionsLimit) {
				String word = textInfo.getText();
				if (WORDS.contains(word.toLowerCase(Locale.ENGLISH))) {
					return new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY, new String[] {word},
							textInfo.getCookie(), textInfo.getSequence());
				}
				List<String> near = new ArrayList<String>();
				for (String listed : WORDS) {
					if (near.size() < suggestionsLimit && oneEditApart(word.toLowerCase(Locale.ENGLISH), listed)) {
						near.add(listed);
					}
				}
				return new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, near.toArray(new String[0]),
						textInfo.getCookie(), textInfo.getSequence());
			}
		};
	}

	/**
	 * True when one insertion, deletion or substitution turns a into b.
	 */
	static boolean oneEditApart(String a, String b) {
		if (Math.abs(a.length() - b.length()) > 1 || a.equals(b)) {
			return false;
		}
		int i = 0;
		while (i < a.length() && i < b.length() && a.charAt(i) == b.charAt(i)) {
			i++;
		}
		int j = 0;
		while (j < a.length() - i && j < b.length() - i
				&& a.charAt(a.length() - 1 - j) == b.charAt(b.length() - 1 - j)) {
			j++;
		}
		return a.length() - i - j <= 1 && b.length() - i - j <= 1;
	}
}
