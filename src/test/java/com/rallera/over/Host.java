package com.rallera.over;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.android.vending.billing.StoreBillingService;
import com.rallera.over.application.OverActivity;
import com.rallera.over.billing.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the device's part for the start and the tests: binds the stand-in services, launches
 * OverActivity as the launcher does and draws OverView's frames onto a Bitmap.
 */
public final class Host {
	private Host() {
	}

	public static void registerStandIns() {
		StoreBillingService.reset();
		StoreBillingService billing = Robolectric.setupService(StoreBillingService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IabHelper.SERVICE_ACTION).setPackage(IabHelper.SERVICE_PACKAGE),
				new ComponentName(IabHelper.SERVICE_PACKAGE, StoreBillingService.class.getName()),
				billing.onBind(null));
	}

	public static OverActivity launch(Intent intent) {
		ActivityController<OverActivity> controller = Robolectric.buildActivity(OverActivity.class, intent);
		OverActivity activity = controller.setup().get();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		activity.getView().surfaceChanged(activity.getView().getHolder(), 0, metrics.widthPixels, metrics.heightPixels);
		return activity;
	}

	public static OverActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/**
	 * Plays the store's buy screen for the purchase flow the activity started last: it answers as
	 * the billing stand-in says and hands the answer back to the activity.
	 */
	public static void answerPurchase(OverActivity activity) {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		request.send();
		Intent answer = StoreBillingService.answer(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(activity).callOnActivityResult(request.requestCode, StoreBillingService.resultCode(answer), answer);
	}

	/**
	 * Draws the given number of frames, about 30 a second, and returns the last one.
	 */
	public static Bitmap drawFrames(OverActivity activity, int frames) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		Bitmap frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < frames; i++) {
			activity.getView().draw(new Canvas(frame));
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(33);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return frame;
	}
}
