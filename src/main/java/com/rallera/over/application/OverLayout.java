/*
 * Keeps an Editable text buffer for the soft keyboard and syncs it with the rest of the app over a
 * Guava EventBus. The IME edits the buffer through the OverInputConnection made in
 * onCreateInputConnection, and hardware keys edit it through a TextKeyListener in onKey. After
 * each change, sendText posts a TextEvent with the full text and selection. Incoming TextEvents
 * without text only move the selection, DocumentEvents run clipboard and word-selection edits, and
 * SpellingEvents replace a range. Several handlers call connection.sendUpdateSelection, so
 * onCreateInputConnection must have run before them.
 */
package com.rallera.over.application;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverApplication;
import com.rallera.share.events.DocumentEvent;
import com.rallera.share.events.KeyBoardEvent;
import com.rallera.share.events.SpellingEvent;
import com.rallera.share.events.TextEvent;
import com.rallera.share.resources.OverClipboard;

public class OverLayout extends LinearLayout implements View.OnKeyListener {

	private TextKeyListener textKeyListener;
	private OverInputConnection connection;
	private Editable text;
	private EventBus eventBus;
	private InputMethodManager mIMM;
	private OverApplication overApplication;
	private OverClipboard clip;

	public OverLayout(Context context, OverApplication overApplication,
			OverClipboard clip, EventBus eventBus) {
		super(context);
		this.eventBus = eventBus;
		this.overApplication = overApplication;
		this.clip = clip;

		// Registering here lets the @Subscribe methods receive events for as long as this layout
		// exists.
		this.eventBus.register(this);

		// Create a text and set it's selection.
		text = Editable.Factory.getInstance().newEditable("");
		// A cursor at 0 means Selection.getSelectionStart returns 0 instead of -1 for a buffer
		// with no selection span.
		Selection.setSelection(text, 0);

		// Get access to input methods
		mIMM = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// Setup textKeyListener for auto capitalization.
		textKeyListener = new TextKeyListener(
				TextKeyListener.Capitalize.SENTENCES, false);

		setOnKeyListener(this);
	}

	@Subscribe
	public void onText(TextEvent textEvent) {
		// Only a TextEvent without text is a selection request. The events sendText posts always
		// carry text, so this layout ignores its own posts and they do not loop back.
		if (textEvent.getText() == null) {
			int start = textEvent.getCursorPosition();
			int end = textEvent.getSelectPosition();
			if (start < 0)
				start = 0;
			if (start > text.length())
				start = text.length();
			if (end < 0)
				end = 0;
			if (end > text.length())
				end = text.length();
			// The clamps keep both ends inside the buffer with start <= end. For example, with
			// length 5, cursor 7 and select 3, start becomes 5, end stays 3, and then start drops
			// to 3, giving a collapsed cursor at 3.
			if (start > end)
				start = end;

			Selection.setSelection(text, start, end);

			mIMM = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// These calls tell the input method that the view was touched and the cursor moved,
			// before the connection reports the new selection.
			mIMM.viewClicked(this);
			mIMM.updateCursor(this, 0, 0, 0, 0);
			connection.sendUpdateSelection();
		}
	}

	@Subscribe
	public void onDocumentEvent(DocumentEvent ev) {
		int start = Selection.getSelectionStart(text);
		int end = Selection.getSelectionEnd(text);

		switch (ev.getEventType()) {
		case PASTE:
			// A paste replaces the selection with the clipboard text. With an empty clipboard
			// nothing changes, but the current state is still posted.
			if (clip.hasText()) {
				text.delete(start, end);
				text.insert(start, clip.getText());
			}
			sendText();
			break;
		case COPY_SELECTED:
			// A copy leaves the buffer unchanged, so no TextEvent is posted.
			clip.putText(text.subSequence(start, end).toString());
			break;
		case CUT_SELECTED:
			clip.putText(text.subSequence(start, end).toString());
			text.delete(start, end);
			sendText();
			break;
		case EDIT_SELECT_ALL:
			Selection.selectAll(text);
			sendText();
			connection.sendUpdateSelection();
			break;
		case EDIT_SELECT:
			// start word
			while (start > 0) {
				if (text.charAt(start-1) == ' ' || text.charAt(start-1) == '\n')
					break;
				start--;
			}
			// end word
			while (end < text.length()) {
				if (text.charAt(end) == ' ' || text.charAt(end) == '\n')
					break;
				end++;
			}
			Selection.setSelection(text, start, end);
			sendText();
			connection.sendUpdateSelection();
			break;
		}
	}

	/** The spell checker send us words they corrected for us. */
	@Subscribe
    public void onSpellingSuggestion(SpellingEvent ev) {
        // The start and end offsets from the event must lie within the current buffer.
        text.replace(ev.getReplaceStart(), ev.getReplaceEnd(), ev.getWord());
        sendText();
    }

	public void setText(String str) {
		text.clear();
		text.append(str);
		// Replaces the contents without posting a TextEvent. restartInput makes the input method
		// reload its state from this view.
		mIMM.restartInput(this);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean ret = false;
		// This keyboard don't have a "hide keyboard" symbol.
		// manually handle it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back key down posts KeyBoardEvent(true) for the keyboard hiding. Default handling
			// still runs in both branches.
			eventBus.post(new KeyBoardEvent(true));
			ret = super.onKeyPreIme(keyCode, event);
		} else
			ret = super.onKeyPreIme(keyCode, event);
		return ret;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

		// Each call builds a new connection and replaces the one that the selection handlers use.
		connection = new OverInputConnection(this, text, eventBus);

		outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
		outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		outAttrs.imeOptions |= 0x40024000;

		// The editor always starts with its selection reported at 0, and the caps mode is read
		// from the new connection.
		outAttrs.initialSelStart = 0;
		outAttrs.initialSelEnd = 0;
		outAttrs.initialCapsMode = connection
				.getCursorCapsMode(EditorInfo.TYPE_CLASS_TEXT);

		return connection;
	}

	/** Send text, selection to the app. Call this after changing text */
	public void sendText() {
		int cursorPosition = Selection.getSelectionStart(text);
		int select = Selection.getSelectionEnd(text);
		eventBus.post(new TextEvent(text.toString(), cursorPosition, select));
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;
		// Key down edits the buffer with sentence auto-capitalization. Only key up posts the text,
		// so one press and release gives one TextEvent.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			ret = textKeyListener.onKeyDown(this, text, event.getKeyCode(),
					event);
		} else if ((event.getAction() == KeyEvent.ACTION_UP)) {
			ret = textKeyListener.onKeyUp(this, text, event.getKeyCode(), event);
			sendText();
		}
		return ret;
	}

}
