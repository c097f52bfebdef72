/*
 * Bridges keyboard requests on a Guava event bus to Android's InputMethodManager and reports back.
 * A KeyboardRequest reaching requestKeyboard may fill the input view and show the soft keyboard,
 * hide it, or both, passing this object as the result receiver. The input method then calls
 * onReceiveResult, which posts NO_KEYBOARD_CHANGE only when visibility stayed the same.
 */
package com.rallera.over.events;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.rallera.common.events.KeyboardChange;
import com.rallera.common.events.KeyboardRequest;
import com.rallera.common.events.KeyboardStateEvent;
import com.rallera.over.application.OverActivity;
import com.rallera.over.application.TextInputView;

import javax.inject.Inject;

/**
 * Receives the input method's show/hide results and posts to the event bus only the cases where
 * keyboard visibility did not change.
 */
public class KeyboardEventHandler extends ResultReceiver {

	private OverActivity activity;
	private EventBus eventBus;

	@Inject
	public KeyboardEventHandler(Activity activity, EventBus eventBus) {
		// With a null Handler, results are not posted to a looper but delivered on the thread that
		// sends them.
		super(null);
		// Throws ClassCastException unless the injected activity is an OverActivity.
		this.activity = (OverActivity)activity;
		this.eventBus = eventBus;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);

		// The keyboard's visibility did not change
		if(resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
			eventBus.post(new KeyboardStateEvent(KeyboardChange.NO_KEYBOARD_CHANGE));
		}
	}

	@Subscribe
	public void requestKeyboard(KeyboardRequest event) {

		InputMethodManager inputMethodManager =
			(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// A hide-only request leaves the input view's text untouched.
		if (!event.isHideOnly()) {
			((TextInputView)(activity.getInputView())).setText(event.getText());

			// Display the keyboard
			inputMethodManager.viewClicked(activity.getInputView());
			inputMethodManager.showSoftInput(activity.getInputView(), 0, this);
		}

		// This runs after any show, so a request that shows and also asks to hide ends with the
		// keyboard hidden.
		if (event.shouldHide() || event.isHideOnly()) {
			inputMethodManager.hideSoftInputFromWindow((activity.getInputView()).getWindowToken(), 0, this);
		}
	}

}
