/*
 * Answers camera requests by reserving a uniquely named, empty JPEG file in an "Over" folder under
 * the public Pictures directory and launching the system camera to write into it. Before
 * launching, it gives the activity the file's URI and the file itself, so they are set before any
 * result comes back, and it cancels pending gallery requests. If the folder or the file can't be
 * created, the request is dropped and no camera starts.
 */
package com.rallera.over.events;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.google.common.eventbus.Subscribe;
import com.rallera.over.application.OverActivity;
import com.rallera.over.utilities.AndroidImageHelper;
import com.rallera.share.events.CameraEvent;
import com.rallera.share.subscribers.CameraEventSubscriber;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;

public class AndroidCameraEvent implements CameraEventSubscriber {
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private OverActivity activity;
	private String currentPhotoPath;

	@Inject
	public AndroidCameraEvent(Activity mainActivity) {
		this.activity = (OverActivity) mainActivity;
	}

	@Subscribe
	public void requestCamera(CameraEvent event) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photoFile = getOutputMediaFile();

		// A null file means the folder or the file couldn't be created; nothing is launched and no
		// error is shown.
		if (photoFile != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			// Stored so that later steps, such as the crop subscriber reading getCanvasPhotoURI,
			// can find the captured photo.
			activity.setCanvasPhotoURI(Uri.fromFile(photoFile));
			activity.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			activity.setCameraTempFile(photoFile);
			// Cancel the galleryRequest.
			AndroidImageHelper.cancelGalleryRequests(activity);
		}
	}

	private File getOutputMediaFile() {
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Over");
		File mediaFile=null;
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("Over", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		try {
			// createTempFile adds random characters after the prefix and creates the file on disk,
			// so two shots taken in the same second still get distinct names.
			mediaFile = File.createTempFile(imageFileName, ".jpg", mediaStorageDir);
		} catch (IOException e) {
			Log.d("Over", "failed to create " + imageFileName + " in " + mediaStorageDir.getAbsolutePath());
		}

		// Stays null when createTempFile threw.
		return mediaFile;
	}

}
