package com.rallera.over.events;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import com.rallera.common.events.KeyboardChange;
import com.rallera.common.events.KeyboardRequest;
import com.rallera.common.events.KeyboardStateEvent;
import com.rallera.over.application.OverActivity;
import com.rallera.over.application.TextInputView;

/**
 * Receives the input method's show/hide results and reports to the callback only the cases where
 * keyboard visibility did not change.
 */
public class KeyboardEventHandler extends ResultReceiver {

	private OverActivity activity;
	private com.e.a.b_2 callback;

	@b.a.a_2
	public KeyboardEventHandler(Activity activity, com.e.a.b_2 callback) {
		// A null Handler means results are delivered on whichever thread the input method calls
		// back on.
		super(null);
		// Throws ClassCastException unless the activity passed in is an OverActivity.
		this.activity = (OverActivity)activity;
		this.callback = callback;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);

		// The keyboard's visibility did not change
		if(resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
			callback.c(new KeyboardStateEvent(KeyboardChange.NO_KEYBOARD_CHANGE));
		}
	}

	@com.e.a.l
	public void requestKeyboard(KeyboardRequest event) {

		InputMethodManager inputMethodManager =
			(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (!event.isHideOnly()) {
			((TextInputView)(activity.getInputView())).setText(event.getText());

			// Display the keyboard
			inputMethodManager.viewClicked(activity.getInputView());
			inputMethodManager.showSoftInput(activity.getInputView(), 0, this);
		}

		// A hide-only request skips setting text and showing, so it only hides; shouldHide alone
		// shows first, then hides.
		if (event.shouldHide() || event.isHideOnly()) {
			inputMethodManager.hideSoftInputFromWindow((activity.getInputView()).getWindowToken(), 0, this);
		}
	}

}
