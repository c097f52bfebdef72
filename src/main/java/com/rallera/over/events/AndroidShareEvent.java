/*
 * Shares a rendered bitmap by saving it to the gallery and starting an ACTION_SEND intent that
 * carries the saved image's URI together with the event's subject and text. A background thread
 * then waits about a second and posts HIDE_LOADER, whether or not the share target has finished. A
 * null asset does nothing, and in that case no HIDE_LOADER is posted.
 */
package com.rallera.over.events;

import crashreporter.CrashReporter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.common.eventbus.Subscribe;
import com.rallera.over.application.OverActivity;
import com.rallera.over.graphics.AndroidBitmap;
import com.rallera.over.utilities.AndroidImageHelper;
import com.rallera.share.events.GeneralEvent;
import com.rallera.share.events.ShareEvent;
import com.rallera.share.subscribers.ShareEventSubscriber;

import javax.inject.Inject;

public class AndroidShareEvent implements ShareEventSubscriber {
	private OverActivity activity;

	@Inject
	public AndroidShareEvent(Activity mainActivity) {
		this.activity = (OverActivity) mainActivity;
	}

	@Subscribe
	public void requestShare(ShareEvent event) {
		AndroidBitmap photo = (AndroidBitmap) event.getAsset();
		if (photo != null){
		Log.d("Share Event", "Sharing bitmap");
		Bitmap bitmap = photo.getBitmap();
		Uri photoPath = AndroidImageHelper.savePhoto(bitmap);
		AndroidImageHelper.addArtToGallery(photoPath, activity);
		// Safe to free here because the intent carries the saved file's URI, not the bitmap.
		bitmap.recycle();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, event.getSubject());
		shareIntent.putExtra(Intent.EXTRA_TEXT, event.getText());
		shareIntent.putExtra(Intent.EXTRA_STREAM, photoPath);
		activity.startActivity(shareIntent);
		// Runs on its own thread so that the one-second wait doesn't block the caller; Guava's
		// EventBus runs the HIDE_LOADER subscribers on this background thread.
		new Thread() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interruption is reported, but HIDE_LOADER is still posted.
					CrashReporter.track(e);
				}
				activity.getOverApplication().getContext().getEventBus().post(new GeneralEvent(GeneralEvent.EventType.HIDE_LOADER));
			}

		}.start();
		
		}

	}
}
