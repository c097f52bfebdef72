/*
 * Carries either typed text or a keyboard visibility change, depending on which constructor built
 * it. The text constructor leaves both flags false, and the boolean constructors leave the text
 * null.
 */
package com.rallera.share.events;

public class KeyBoardEvent {

	private String text;
	private boolean hidden = false;
	private boolean requestedHide; // this tells the view we are trying to hide
									// the keyboard

	public KeyBoardEvent(String text) {

		this.text = text;

	}

	public void requestHide(boolean flag) {
		this.requestedHide = true;
	}

	public boolean requestedHide() {
		return this.requestedHide;
	}

	public KeyBoardEvent(boolean hidden) {

		this.hidden = hidden;

	}

	/**
	 * Lets a caller mark the event as a hide request in the same step that sets hidden.
	 */
	public KeyBoardEvent(boolean hidden, boolean requestedHide) {

		this.hidden = hidden;
		this.requestedHide = requestedHide;

	}

	public boolean isHidden() {
		return hidden;
	}
	
	public String getText() {
		return text;
	}
}
