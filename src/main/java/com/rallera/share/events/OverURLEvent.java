package com.rallera.share.events;

/**
 * Asks for a web address to be opened.
 */
public class OverURLEvent {
	private final String url;

	/**
	 * The URL is kept as given. AndroidBrowserEvent parses it when opening it.
	 */
	public OverURLEvent(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
