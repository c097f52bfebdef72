/*
 * Both subscribers start an ACTION_VIEW intent, so whichever installed app handles the address
 * opens it; openURL uses the event's address and openHelp always uses HELP_URL.
 */
package com.rallera.over.events;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.events.OverURLEvent;
import com.rallera.share.events.UserVoiceEvent;

/**
 * Opens web addresses the app asks for, and its help pages, in the browser.
 */
public class AndroidBrowserEvent {
	public static final String HELP_URL = "http://app.example/help/";
	private final Activity activity;

	public AndroidBrowserEvent(Activity activity) {
		this.activity = activity;
	}

	@Subscribe
	public void openURL(OverURLEvent event) {
		// Uri.parse does not check the address; if no app can handle it, startActivity throws
		// ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.getUrl())));
	}

	@Subscribe
	public void openHelp(UserVoiceEvent event) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URL)));
	}
}
