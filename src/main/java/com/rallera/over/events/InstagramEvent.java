/*
 * Each OverInspirationEvent starts an ACTION_VIEW intent for INSTAGRAM_URL, and the system picks
 * the app that opens the address.
 */
package com.rallera.over.events;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.subscribers.InspirationEventSubscriber;
import com.rallera.share.ui.events.OverInspirationEvent;

import javax.inject.Inject;

/**
 * Opens the app's Instagram page in the browser or the Instagram app.
 */
public class InstagramEvent implements InspirationEventSubscriber {
	public static final String INSTAGRAM_URL = "http://app.example/instagram/";
	private final Activity activity;

	@Inject
	public InstagramEvent(Activity mainActivity) {
		this.activity = mainActivity;
	}

	@Subscribe
	public void openInstagram(OverInspirationEvent event) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(INSTAGRAM_URL)));
	}
}
