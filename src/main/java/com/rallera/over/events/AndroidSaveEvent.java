/*
 * Saves a rendered bitmap to the gallery, frees it, shows a confirmation toast and posts
 * HIDE_LOADER with reason SAVE_COMPLETED. The save runs on whatever thread posted the SaveEvent.
 */
package com.rallera.over.events;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.common.eventbus.Subscribe;
import com.rallera.over.application.OverActivity;
import com.rallera.over.graphics.AndroidBitmap;
import com.rallera.over.utilities.AndroidImageHelper;
import com.rallera.share.events.GeneralEvent;
import com.rallera.share.events.SaveEvent;
import com.rallera.share.subscribers.SaveEventSubscriber;

import javax.inject.Inject;

public class AndroidSaveEvent implements SaveEventSubscriber {
	private OverActivity activity;

	@Inject
	public AndroidSaveEvent(Activity mainActivity) {
		this.activity = (OverActivity) mainActivity;
	}

	@Subscribe
	public void savePhoto(SaveEvent e) {
		Log.d("High Res", "Started saving photo");
		// Assumes the asset is an AndroidBitmap; any other asset type throws a ClassCastException
		// here.
		AndroidBitmap photo = (AndroidBitmap) e.getAsset();
		Uri photoPath = AndroidImageHelper.savePhoto(photo.getBitmap());
		AndroidImageHelper.addArtToGallery(photoPath, activity);
		// Recycled only after saving and adding to the gallery, since the bitmap is unusable
		// afterwards.
		photo.recycle();
		Toast.makeText(activity, "SUCCESS! SAVED TO GALLERY", Toast.LENGTH_SHORT).show();
		// Posts on the application context's event bus; this class has no bus injected.
		activity.getOverApplication().getContext().getEventBus().post(new GeneralEvent(GeneralEvent.EventType.HIDE_LOADER, GeneralEvent.Reason.SAVE_COMPLETED));

	}
}
