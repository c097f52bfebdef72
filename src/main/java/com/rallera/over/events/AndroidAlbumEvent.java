package com.rallera.over.events;

import android.app.Activity;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.events.AlbumEvent;
import com.rallera.share.subscribers.AlbumEventSubscriber;
import com.soundcloud.android.crop.Crop;

import javax.inject.Inject;

/**
 * Opens the device's picture picker; the activity's result for Crop.REQUEST_PICK puts the picked
 * photo on the canvas.
 */
public class AndroidAlbumEvent implements AlbumEventSubscriber {
	private final Activity activity;

	@Inject
	public AndroidAlbumEvent(Activity mainActivity) {
		this.activity = mainActivity;
	}

	/**
	 * Crop.pickImage starts the picker through the activity under Crop.REQUEST_PICK, so the result
	 * reaches OverActivity.onActivityResult.
	 */
	@Subscribe
	public void requestAlbum(AlbumEvent event) {
		Crop.pickImage(activity);
	}
}
