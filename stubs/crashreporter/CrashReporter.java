/*
 * Stand-in for a crash-reporting service's client, which no registry serves: it logs what it is
 * given instead of sending it.
 */
package crashreporter;

import android.util.Log;

public class CrashReporter {
	private static final String TAG = "CrashReporter";

	public static void onException(Throwable throwable) {
		Log.e(TAG, "exception", throwable);
	}

	public static void track(Throwable throwable) {
		Log.w(TAG, "tracked", throwable);
	}
}
