/*
 * Shows or hides the soft keyboard on the activity's layout in response to keyboard events, and
 * acts as its own ResultReceiver for those input method calls. When the input method reports that
 * the keyboard was already in the requested state, it posts NO_KEYBOARD_CHANGE on the bus, because
 * otherwise listeners would get no signal that nothing changed.
 */
package com.rallera.over.events;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.rallera.over.application.OverActivity;
import com.rallera.over.application.OverLayout;
import com.rallera.share.events.GeneralEvent;
import com.rallera.share.events.KeyBoardEvent;
import com.rallera.share.subscribers.KeyBoardEventSubscriber;

import javax.inject.Inject;

public class AndroidKeyboardEvent extends ResultReceiver implements KeyBoardEventSubscriber{
	private OverActivity activity;
	private EventBus eventBus; 
	@Inject
	public AndroidKeyboardEvent(Activity mainActivity, EventBus eventBus) {
		// With no Handler, onReceiveResult runs on whichever thread delivers the result, not on
		// the main thread.
		super(null);
		this.activity = (OverActivity) mainActivity;
		this.eventBus = eventBus; 
	}
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		if (resultCode ==  InputMethodManager.RESULT_UNCHANGED_SHOWN || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN){
			eventBus.post(new GeneralEvent(GeneralEvent.EventType.NO_KEYBOARD_CHANGE));
		}
	}
	@Subscribe
	public void requestKeyboard(KeyBoardEvent event){
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// To show the keyboard, the event's text goes into the layout first, then the view is
		// marked clicked and the keyboard is requested.
		if (!event.isHidden()){
			((OverLayout)activity.getLayout()).setText(event.getText());
			imm.viewClicked(activity.getLayout());
			imm.showSoftInput(activity.getLayout(), 0, this);
		}
		// An event that is not hidden but requests a hide runs both branches: it shows the
		// keyboard and then hides it.
		if (event.requestedHide() || event.isHidden()){
			imm.hideSoftInputFromWindow(activity.getLayout().getWindowToken(), 0, this);
		}
	}
}
