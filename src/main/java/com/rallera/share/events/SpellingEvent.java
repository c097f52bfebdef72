package com.rallera.share.events;

/**
 * A chosen suggestion, to replace the text between replaceStart and replaceEnd.
 */
public class SpellingEvent {
	private final String word;
	private final int replaceStart;
	private final int replaceEnd;

	/**
	 * Start and end are stored as given, with no check, so the caller keeps start at or before
	 * end.
	 */
	public SpellingEvent(String word, int replaceStart, int replaceEnd) {
		this.word = word;
		this.replaceStart = replaceStart;
		this.replaceEnd = replaceEnd;
	}

	public String getWord() {
		return word;
	}

	public int getReplaceStart() {
		return replaceStart;
	}

	public int getReplaceEnd() {
		return replaceEnd;
	}
}
