/*
 * Starts a crop of the photo whose URI the activity currently holds, writing the result to a file
 * named "cropped" in the app's cache directory.
 */
package com.rallera.over.events;

import android.app.Activity;
import android.net.Uri;

import com.google.common.eventbus.Subscribe;
import com.rallera.over.application.OverActivity;
import com.rallera.share.events.CropEvent;
import com.rallera.share.subscribers.CropEventSubscriber;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import javax.inject.Inject;

public class AndroidCropEvent implements CropEventSubscriber {
	private Activity activity;

	@Inject
	public AndroidCropEvent(Activity mainActivity) {
		this.activity = mainActivity;
	}

	@Subscribe
	public void requestCrop(CropEvent event) {
		Uri outputUri = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
		// Every crop writes to the same output path; the cast assumes the injected activity is an
		// OverActivity.
		new Crop(((OverActivity) activity).getCanvasPhotoURI()).output(outputUri).start(activity);	
	}
}
