/*
 * Both constructors fix all values; the three-argument one leaves replaceStart and replaceEnd at
 * 0, and nothing changes them later.
 */
package com.rallera.share.events;

import java.util.List;

/**
 * Suggestions for a word; with showSpellingMenu set, the spelling menu offers them to replace the
 * text between replaceStart and replaceEnd.
 */
public class DictionaryEvent {
	private final boolean showSpellingMenu;
	private final String originalWord;
	private final List<String> suggestions;
	/**
	 * Stays 0 with the short constructor, so start 0 and end 0 mark an empty range at the start of
	 * the text.
	 */
	private int replaceStart;
	private int replaceEnd;

	public DictionaryEvent(boolean showSpellingMenu, String originalWord, List<String> suggestions) {
		this.showSpellingMenu = showSpellingMenu;
		this.originalWord = originalWord;
		// Kept as passed, not copied, so later changes made by the caller show through
		// getSuggestions.
		this.suggestions = suggestions;
	}

	public DictionaryEvent(boolean showSpellingMenu, String originalWord, List<String> suggestions, int replaceStart,
			int replaceEnd) {
		// Chains to the short constructor, then sets the range.
		this(showSpellingMenu, originalWord, suggestions);
		this.replaceStart = replaceStart;
		this.replaceEnd = replaceEnd;
	}

	public boolean isShowSpellingMenu() {
		return showSpellingMenu;
	}

	public String getOriginalWord() {
		return originalWord;
	}

	public List<String> getSuggestions() {
		return suggestions;
	}

	public int getReplaceStart() {
		return replaceStart;
	}

	public int getReplaceEnd() {
		return replaceEnd;
	}
}
