/*
 * Each of the four editing calls lets BaseInputConnection change the Editable that getEditable
 * returns and then calls OverLayout.sendText, so the layout sees the text after every keyboard
 * change; sendUpdateSelection reports the cursor and composing span back to the input method.
 */
package com.rallera.over.application;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;

import com.google.common.eventbus.EventBus;

/**
 * The soft keyboard's connection to OverLayout's text: the keyboard edits the shared Editable and
 * each edit goes out through OverLayout.sendText().
 */
public class OverInputConnection extends BaseInputConnection {
	private final OverLayout layout;
	/**
	 * The Editable passed in; returning it from getEditable makes the base class edit this shared
	 * text.
	 */
	private final Editable text;

	public OverInputConnection(OverLayout layout, Editable text, EventBus eventBus) {
		// true makes this a full editor connection, so the base class works on getEditable()
		// rather than on a dummy editable.
		super(layout, true);
		this.layout = layout;
		this.text = text;
	}

	@Override
	public Editable getEditable() {
		return text;
	}

	@Override
	public boolean commitText(CharSequence newText, int newCursorPosition) {
		// The base edit runs first so sendText sees the text already changed; the base result is
		// returned as is.
		boolean result = super.commitText(newText, newCursorPosition);
		layout.sendText();
		return result;
	}

	@Override
	public boolean setComposingText(CharSequence newText, int newCursorPosition) {
		boolean result = super.setComposingText(newText, newCursorPosition);
		layout.sendText();
		return result;
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		boolean result = super.deleteSurroundingText(beforeLength, afterLength);
		layout.sendText();
		return result;
	}

	@Override
	public boolean setSelection(int start, int end) {
		boolean result = super.setSelection(start, end);
		layout.sendText();
		return result;
	}

	/**
	 * Tells the input method where the selection now is.
	 */
	public void sendUpdateSelection() {
		InputMethodManager imm = (InputMethodManager) layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The composing span bounds are -1 when there is no composing text.
		imm.updateSelection(layout, Selection.getSelectionStart(text), Selection.getSelectionEnd(text),
				getComposingSpanStart(text), getComposingSpanEnd(text));
	}
}
