/*
 * Tells shared code whether the device has a camera by asking the injected Activity's package
 * manager for the camera system feature.
 */
package com.rallera.over.utilities;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.rallera.share.resources.NativePlatformHelper;

public class AndroidPlatformHelper implements NativePlatformHelper {
	private Activity activity;

	@Inject
	public AndroidPlatformHelper(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean isCameraSupported() {
		return activity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}
}
