/*
 * Initializes Parse when the app process starts, then registers this device's installation and
 * subscribes it to pushes in the background.
 */
package com.rallera.over.application;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

public class OverAndroidApplication extends Application {

    /**
	 * Application constants
	 */
	private static final String parseApplicationId = "YOUR_PARSE_APPLICATION_ID";
	private static final String parseClientKey = "YOUR_PARSE_CLIENT_KEY";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must run before the installation and push calls below.
		Parse.initialize(this, parseApplicationId, parseClientKey);

		ParseInstallation.getCurrentInstallation().saveInBackground();
		ParsePush.subscribeInBackground("");
	}

}
