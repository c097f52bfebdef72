package com.rallera.over.application;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.google.common.eventbus.EventBus;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rallera.over.billing.IabHelper;
import com.rallera.over.di.OverModule;
import com.rallera.over.events.AndroidBillingEvent;
import com.rallera.over.events.AndroidCameraEvent;
import com.rallera.over.resources.AndroidEventTracker;
import com.rallera.over.utilities.AndroidImageHelper;
import com.rallera.share.application.OverApplication;
import com.rallera.share.application.OverContext;
import com.rallera.share.di.OverShareModule;
import com.rallera.share.events.GeneralEvent;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * The app's one screen: builds the object graph, shows OverView with the hidden OverLayout that
 * takes the keyboard, and hands the results of the camera, picker, crop and store screens back to
 * the app.
 */
public class OverActivity extends Activity {
	private EventBus eventBus;
	private IabHelper billingHelper;
	private AndroidImageHelper imageHelper;
	private OverApplication overApplication;
	private OverView view;
	private OverLayout layout;
	private Uri canvasPhotoURI;
	private File cameraTempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus = new EventBus();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		billingHelper = new IabHelper(this);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		imageHelper = new AndroidImageHelper(this, metrics.widthPixels, metrics.heightPixels, eventBus);
		Injector injector = Guice.createInjector(new OverModule(this, eventBus, billingHelper, imageHelper),
				new OverShareModule());
		overApplication = injector.getInstance(OverApplication.class);
		new AndroidEventTracker(this, eventBus);

		view = new OverView(this, overApplication, eventBus);
		layout = new OverLayout(this, overApplication, overApplication.getContext().getClipboard(), eventBus);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		FrameLayout root = new FrameLayout(this);
		root.addView(layout);
		root.addView(view);
		setContentView(root);
		layout.requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OverContext context = overApplication.getContext();
		int width = context.getDisplay().getDisplayWidth();
		int height = context.getDisplay().getDisplayHeight();
		if (requestCode == AndroidBillingEvent.PAYMENT) {
			billingHelper.handleActivityResult(requestCode, resultCode, data);
		} else if (resultCode != RESULT_OK) {
			// The camera wrote nothing into the file made for it.
			if (requestCode == AndroidCameraEvent.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && cameraTempFile != null) {
				cameraTempFile.delete();
			}
		} else if (requestCode == AndroidCameraEvent.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			imageHelper.loadImageToCanvas(canvasPhotoURI.toString(), eventBus, width, height);
		} else if (requestCode == Crop.REQUEST_PICK) {
			imageHelper.loadImageToCanvas(data.getData().toString(), eventBus, width, height);
		} else if (requestCode == Crop.REQUEST_CROP) {
			imageHelper.loadImageToCanvas(Crop.getOutput(data).toString(), eventBus, width, height, true);
		}
	}

	@Override
	public void onBackPressed() {
		if (!view.handleBackButton()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}

	@Override
	protected void onDestroy() {
		AndroidImageHelper.cancelRequests(this);
		billingHelper.dispose();
		view.clearCache();
		super.onDestroy();
	}

	/**
	 * Hands an event from the Android side to the app's bus, on the UI thread.
	 */
	public void onGeneralEvent(final GeneralEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				eventBus.post(event);
			}
		});
	}

	public View getLayout() {
		return layout;
	}

	public OverView getView() {
		return view;
	}

	public OverApplication getOverApplication() {
		return overApplication;
	}

	public Uri getCanvasPhotoURI() {
		return canvasPhotoURI;
	}

	public void setCanvasPhotoURI(Uri canvasPhotoURI) {
		this.canvasPhotoURI = canvasPhotoURI;
	}

	public void setCameraTempFile(File cameraTempFile) {
		this.cameraTempFile = cameraTempFile;
	}
}
