/*
 * Reports either some text with a caret and select position, or the positions alone. Constructors
 * taking a single position set the select position equal to it, which gives an empty selection.
 * The int-only constructors leave the text null. Neither position is checked against the text
 * length.
 */
package com.rallera.share.events;

public class TextEvent {

	private String text;
	private int cursorPosition;
	private int selectPosition;

	/**
	 * For example, TextEvent("abc", 2) gives cursor 2 and select 2, so the span between them is
	 * empty.
	 */
	public TextEvent(String text, int cursorPosition) {
		this.setText(text);
		this.setCursorPosition(cursorPosition);
		this.setSelectPosition(cursorPosition);
	}

	public TextEvent(String text, int cursorPosition, int selectPosition) {
		this.setText(text);
		this.setCursorPosition(cursorPosition);
		this.setSelectPosition(selectPosition);
	}
	
	public TextEvent(int cursorPosition) {
		this.setCursorPosition(cursorPosition);
		this.setSelectPosition(cursorPosition);
	}
	
	/**
	 * Both positions are stored as given, so the select position may be smaller than the cursor.
	 */
	public TextEvent(int cursorPosition, int selectPosition) {
		this.setCursorPosition(cursorPosition);
		this.setSelectPosition(selectPosition);
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getCursorPosition() {
		return this.cursorPosition;
	}

	public void setCursorPosition(int cursorPosition) {
		this.cursorPosition = cursorPosition;
	}

	public int getSelectPosition() {
		return this.selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;

	}
}
