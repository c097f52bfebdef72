package com.rallera.over;

import com.parse.ParseHost;
import com.rallera.over.application.OverAndroidApplication;

/**
 * The app's Application as Robolectric's process runs it again for each test.
 */
public class HostApplication extends OverAndroidApplication {
	@Override
	public void onCreate() {
		// Cleared before super.onCreate, which starts Parse again for this test.
		ParseHost.forget();
		super.onCreate();
	}
}
