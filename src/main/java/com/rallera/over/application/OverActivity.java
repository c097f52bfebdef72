/*
 * onCreate wires one Guava EventBus into the image helper, the billing helper, the Guice modules
 * and the tracker, then registers this activity and the browser opener on it, so the components
 * reach each other through that bus. A push's SKU, from the launch intent or a later one, waits in
 * openSku until onBillingInitialized supplies the inventory, and openStorePack runs on whichever
 * of the two arrives last. Results of the buy, camera, picker and crop screens come back through
 * onActivityResult. The dictionary session exists only between onResume and onPause.
 */
package com.rallera.over.application;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rallera.over.billing.IabHelper;
import com.rallera.over.di.OverModule;
import com.rallera.over.events.AndroidBillingEvent;
import com.rallera.over.events.AndroidBrowserEvent;
import com.rallera.over.events.AndroidCameraEvent;
import com.rallera.over.resources.AndroidDictionary;
import com.rallera.over.resources.AndroidEventTracker;
import com.rallera.over.utilities.AndroidImageHelper;
import com.rallera.share.application.OverApplication;
import com.rallera.share.billing.Inventory;
import com.rallera.share.application.OverContext;
import com.rallera.share.di.OverShareModule;
import com.rallera.share.events.GeneralEvent;
import com.rallera.share.resources.store.ArtPack;
import com.rallera.share.resources.store.ArtPackGroup;
import com.rallera.share.resources.store.StoreContent;
import com.rallera.share.ui.controls.store.StoreMenu;
import com.rallera.share.ui.events.BillingInitializedEvent;
import com.rallera.share.ui.events.OverComponentEvent;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one screen: builds the object graph, shows OverView with the hidden OverLayout that
 * takes the keyboard, and hands the results of the camera, picker, crop and store screens back to
 * the app.
 */
public class OverActivity extends Activity {
	/**
	 * The extra of a push's launch intent that names a pack to open in the store.
	 */
	public static final String OPEN_SKU = "openSKU";
	/**
	 * The one bus shared by everything built in onCreate; posting on it reaches every subscriber
	 * registered there.
	 */
	private EventBus eventBus;
	private IabHelper billingHelper;
	private AndroidImageHelper imageHelper;
	private OverApplication overApplication;
	private OverView view;
	private OverLayout layout;
	/**
	 * Set through setCanvasPhotoURI before the camera's result arrives, because the capture branch
	 * of onActivityResult reads the photo from here.
	 */
	private Uri canvasPhotoURI;
	private File cameraTempFile;
	/**
	 * SKU from a push that still waits to be opened; openStorePack clears it once it has run with
	 * an inventory.
	 */
	private String openSku;
	/**
	 * Null until billing reports it is initialized; openStorePack does nothing before then.
	 */
	private Inventory inventory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus = new EventBus();
		// The image loader's singleton is initialised before the object graph is built, so
		// components made by the injector find it ready.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		billingHelper = new IabHelper(this);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		imageHelper = new AndroidImageHelper(this, metrics.widthPixels, metrics.heightPixels, eventBus);
		// The Android module is handed the activity, the bus and both helpers created above; the
		// injector built from it and the shared module yields the OverApplication.
		Injector injector = Guice.createInjector(new OverModule(this, eventBus, billingHelper, imageHelper),
				new OverShareModule());
		overApplication = injector.getInstance(OverApplication.class);
		new AndroidEventTracker(this, eventBus);
		eventBus.register(new AndroidBrowserEvent(this));
		// Registering this activity lets onBillingInitialized receive BillingInitializedEvent from
		// the bus.
		eventBus.register(this);
		// A launch intent without the extra leaves openSku null, and no pack opens.
		openSku = getIntent().getStringExtra(OPEN_SKU);

		view = new OverView(this, overApplication, eventBus);
		layout = new OverLayout(this, overApplication, overApplication.getContext().getClipboard(), eventBus);
		// Focusable in touch mode too; otherwise requestFocus below fails while the device is in
		// touch mode and the layout would not get keyboard input.
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		// FrameLayout stacks children in the order they are added, so view is drawn over layout.
		FrameLayout root = new FrameLayout(this);
		root.addView(layout);
		root.addView(view);
		setContentView(root);
		layout.requestFocus();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return this newest intent instead of the one that started
		// the activity.
		setIntent(intent);
		openSku = intent.getStringExtra(OPEN_SKU);
		// If billing has already delivered its inventory the pack opens at once; otherwise openSku
		// waits for onBillingInitialized.
		openStorePack();
	}

	/**
	 * Once the store content and the inventory are known, a push's SKU opens its pack.
	 */
	@Subscribe
	public void onBillingInitialized(BillingInitializedEvent event) {
		inventory = event.getInventroy();
		openStorePack();
	}

	/**
	 * Searches the loose packs and then every group's packs; each pack whose SKU matches gets its
	 * store details and a STORE_PACK event with the ART origin. openSku is cleared even when
	 * nothing matched, so an unknown SKU is dropped.
	 */
	private void openStorePack() {
		if (openSku == null || inventory == null) {
			return;
		}
		StoreContent content = overApplication.getContext().getFontManager().getStoreContent();
		List<ArtPack> packs = new ArrayList<ArtPack>(content.getArtPacks());
		for (ArtPackGroup group : content.getArtPackGroups()) {
			packs.addAll(group.getArtpacks());
		}
		for (ArtPack pack : packs) {
			if (openSku.equals(pack.getSku())) {
				// Inventory returns null for a SKU whose details were not queried, so the pack can
				// receive null details.
				pack.setSkuDetails(inventory.getSkuDetails(pack.getSku()));
				OverComponentEvent event = new OverComponentEvent(OverComponentEvent.EventType.STORE_PACK);
				event.setArtPack(pack);
				event.setOrigin(StoreMenu.NavigationOrigin.ART);
				eventBus.post(event);
			}
		}
		openSku = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The display size from the shared context is passed to every image load below.
		OverContext context = overApplication.getContext();
		int width = context.getDisplay().getDisplayWidth();
		int height = context.getDisplay().getDisplayHeight();
		// Payment results go to the billing helper whatever their resultCode, since the helper
		// also reports cancellations to its listener.
		if (requestCode == AndroidBillingEvent.PAYMENT) {
			billingHelper.handleActivityResult(requestCode, resultCode, data);
		} else if (resultCode != RESULT_OK) {
			// The camera wrote nothing into the file made for it.
			if (requestCode == AndroidCameraEvent.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && cameraTempFile != null) {
				// Only a failed capture deletes anything; a cancelled pick or crop has no file to
				// remove, and its result is otherwise ignored.
				cameraTempFile.delete();
			}
		} else if (requestCode == AndroidCameraEvent.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			// The capture result is read from canvasPhotoURI, not from data.
			imageHelper.loadImageToCanvas(canvasPhotoURI.toString(), eventBus, width, height);
		} else if (requestCode == Crop.REQUEST_PICK) {
			imageHelper.loadImageToCanvas(data.getData().toString(), eventBus, width, height);
		} else if (requestCode == Crop.REQUEST_CROP) {
			// Only the crop branch calls the overload with the extra true argument.
			imageHelper.loadImageToCanvas(Crop.getOutput(data).toString(), eventBus, width, height, true);
		}
	}

	@Override
	public void onBackPressed() {
		// When handleBackButton returns false, the default back behaviour runs and finishes the
		// activity.
		if (!view.handleBackButton()) {
			super.onBackPressed();
		}
	}

	/**
	 * A dictionary session opens on each resume and closes on each pause, so it exists only while
	 * the activity is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((AndroidDictionary) overApplication.getContext().getDictionary()).createSession();
		view.onResume();
	}

	@Override
	protected void onPause() {
		((AndroidDictionary) overApplication.getContext().getDictionary()).closeSession();
		// The session closes before super.onPause, the reverse of the order in onResume.
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pending image requests for this activity are cancelled and the billing service is
		// unbound before the activity goes away.
		AndroidImageHelper.cancelRequests(this);
		billingHelper.dispose();
		view.clearCache();
		super.onDestroy();
	}

	/**
	 * Hands an event from the Android side to the app's bus, on the UI thread.
	 */
	public void onGeneralEvent(final GeneralEvent event) {
		// Guava's EventBus delivers on the posting thread, so posting inside runOnUiThread makes
		// subscribers run on the UI thread whatever thread the caller is on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				eventBus.post(event);
			}
		});
	}

	/**
	 * Returned as a plain View; this is the layout that holds focus for keyboard input.
	 */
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
