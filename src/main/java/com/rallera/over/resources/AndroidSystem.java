/*
 * Reports the app's version as the package versionName followed by its versionCode in parentheses,
 * for example "2.0 (15)".
 */
package com.rallera.over.resources;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.rallera.share.resources.OverSystem;

import javax.inject.Inject;

public class AndroidSystem implements OverSystem {
	private Activity activity;

	@Inject
	public AndroidSystem(Activity activity) {
		this.activity = activity;
	}

	@Override
	public String getVersionName() {
		String versionInfo = "";
		try {
			String pkg = activity.getPackageName();
			versionInfo = activity.getPackageManager().getPackageInfo(pkg, 0).versionName;
			// The package info is fetched a second time to get the version code.
			versionInfo = versionInfo + " (" + activity.getPackageManager().getPackageInfo(pkg, 0).versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the result is "?".
			versionInfo = "?";
		}
		return versionInfo;
	}
}
