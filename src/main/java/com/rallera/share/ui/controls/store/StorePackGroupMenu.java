/*
 * Builds a scrolling side panel that lists the art packs of one group that the user does not own
 * yet. Each pack becomes a square image button, whose picture loads in the background from assets,
 * or a text button, and each is filled with the pack's colour. Billing state comes in through an
 * event-bus subscription. The purchase check and every click handler read that state, and clicks
 * post nothing until it arrives. Once billing is ready, a click posts a STORE_PACK component event
 * carrying the pack and the current navigation origin. A tap that no child consumes hides the
 * panel and clears the main screen's flip arrow.
 */
package com.rallera.share.ui.controls.store;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.billing.Inventory;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverTypeface;
import com.rallera.share.resources.store.ArtPack;
import com.rallera.share.resources.store.ArtPackGroup;
import com.rallera.share.resources.store.BundleEntry;
import com.rallera.share.resources.store.StorePack;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.BitmapButton;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.controls.LazyImageReceiver;
import com.rallera.share.ui.controls.ScrollablePanel;
import com.rallera.share.ui.events.BillingInitializedEvent;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverTouchEvent;
import com.rallera.share.ui.screens.OverMainScreen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorePackGroupMenu extends ScrollablePanel implements LazyImageReceiver {

		/**
		 * Joined with a pack's store image name to form the loader URI. The same string keys
		 * bitmapImages, so onImageLoaded can find the button that asked for it.
		 */
		private static final String ANDROID_ASSET_URI_PREFIX = "assets://images/";
		private boolean billingInitialized;
		private Inventory inventory;

		private Map<String, BitmapButton> bitmapImages = new HashMap<>();
		/**
		 * Keyed by SKU. Only image buttons are cached, so each picture is requested once across
		 * expandGroup calls, while text buttons are rebuilt every time.
		 */
		private Map<String, Button> cachedPackButtons = new HashMap<>();
		private ArtPack currentArtPack = null;
		private StoreMenu.NavigationOrigin origin;

		private PackPurchaseBanner packPurchaseBanner;

		private float width;
		private float gapHeight;
		private float bitmapButtonHeight;
		private float buttonHeight;
		private final OverPaint buttonPaint;
		private final OverPaint buttonFillPaint;
		private final OverPaint unlockedButtonPaint;

		/**
		 * Slide progress read by draw: at 0 nothing is drawn, and at 1 the panel sits in place.
		 */
		private float transition;

		private BundlePurchaseBanner categoryBundleBanner;

		/**
		 * Running y position for the next button in loadStoreArtPacks. It starts at the centring
		 * offset and ends just below the last button.
		 */
		private float offset;

		public StorePackGroupMenu(OverContext context) {
				super(context);

				// Sizes are given in millimetres and rounded to whole pixels. For example, at a
				// ratio of 10 the width is 400, the gap 12 and the button height 120.
				pixelDensity = context.getDisplay().getMillimeterToPixelRatio();
				width = Math.round(40 * pixelDensity);
				gapHeight = Math.round(1.2f * pixelDensity);
				bitmapButtonHeight = Math.round(20 * pixelDensity);
				buttonHeight = Math.round(12 * pixelDensity);

				OverTypeface fontBold = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT);

				buttonPaint = getGraphicsFactory().createPaint();
				buttonPaint.setTypeface(fontBold);
				buttonPaint.setTextSize(3f * pixelDensity);
				buttonPaint.setColor(OverColor.WHITE);

				buttonFillPaint = getGraphicsFactory().createPaint();
				buttonFillPaint.setColor(OverColor.rgba(0, 0, 0, Theme.ALPHA_LIGHT));
				buttonFillPaint.setStyle(OverPaint.Style.FILL);

				unlockedButtonPaint = getGraphicsFactory().createPaint();
				unlockedButtonPaint.setTypeface(fontBold);
				unlockedButtonPaint.setTextSize(3f * pixelDensity);
				unlockedButtonPaint.setColor(OverColor.WHITE);

				categoryBundleBanner = new BundlePurchaseBanner(getContext(), width, buttonHeight + (2 * pixelDensity));

				// Registration is what delivers onBillingInitialized. Until then
				// billingInitialized stays false and clicks do nothing.
				getContext().getEventBus().register(this);
		}

		public void show(final ArtPackGroup group, StoreMenu.NavigationOrigin origin) {
				super.show();
				this.origin = origin;
				expandGroup(group);
				reset();


				// The cast assumes the current screen is an OverMainScreen.
				OverMainScreen screen = (OverMainScreen) getContext().getCurrentScreen();
				screen.setFlipArrow(true);
		}

		@Subscribe
		public void onBillingInitialized(BillingInitializedEvent event) {
				this.billingInitialized = true;
				this.inventory = event.getInventroy();
		}

		/**
		 * Clears the panel and rebuilds the buttons for the group, vertically centred when they
		 * fit, and limits scrolling to the laid-out content.
		 */
		public void expandGroup(ArtPackGroup group) {

				clearControls();

				offset = 0;
				// The estimate counts every pack in the group at text-button height. For example,
				// 3 packs at height 120 with gap 12 on a 1000 px canvas give 396 < 1000, so offset
				// = 500 - 180 - 18 = 302.
				if ((group.getArtpacks().size() * buttonHeight) + (group.getArtpacks().size() * gapHeight) < getCanvasHeight()) {
					offset = (getCanvasHeight() / 2) -
						(group.getArtpacks().size() * buttonHeight / 2f) -
						(group.getArtpacks().size() * gapHeight / 2f);
				}

				loadStoreArtPacks(group.getArtpacks());
				transition = 0f;

				reset();

				// After loading, offset is the bottom of the last button plus one gap, so it
				// bounds the scroll.
				setMaximumScrollAmount(offset);
		}

		/**
		 * Adds one button per pack not already owned, stacked downward from offset, and returns
		 * how many were added.
		 */
		public int loadStoreArtPacks(List<ArtPack> artpacks) {

				int counter = 0;
				for (final ArtPack pack : artpacks) {

						if (alreadyPurchasedPack(pack)) {
								continue;
						}

						Button button;

						if (pack.getStoreImage() != null) {

								// A cached button is only moved to the new offset. It still gets a
								// fresh fill paint and is added again below.
								if (cachedPackButtons.containsKey(pack.getSku())) {
										button = cachedPackButtons.get(pack.getSku());
								} else {
										button = new BitmapButton(getContext()) {
												@Override
												public void onClick() {
														if (billingInitialized) {
																pack.setSkuDetails(inventory.getSkuDetails(pack.getSku()));
																OverComponentEvent event = new OverComponentEvent(OverComponentEvent.EventType.STORE_PACK);
																event.setArtPack(pack);
																event.setOrigin(origin);
																getEventBus().post(event);
														}
												}
										};
										((BitmapButton) button).setUseCache(false);
										// Here this is the panel, not the button, so the loaded
										// bitmap arrives in onImageLoaded.
										getContext().getImageLoader().loadImageRequest(
											ANDROID_ASSET_URI_PREFIX + pack.getStoreImage(),
											this,
											Math.round(width / 2),
											Math.round(width) / 2);

										bitmapImages.put(ANDROID_ASSET_URI_PREFIX + pack.getStoreImage(), (BitmapButton) button);

										button.setCenter(true);
										button.setSize(new Size(width, width));

										cachedPackButtons.put(pack.getSku(), button);
								}

								// Image buttons are width × width squares, so the next slot is
								// width + gap lower.
								button.setPosition(0, offset);
								offset += width + gapHeight;
						} else {
								button = new Button(getContext()) {
										@Override
										public void onClick() {
												if (billingInitialized) {
														pack.setSkuDetails(inventory.getSkuDetails(pack.getSku()));
														OverComponentEvent event = new OverComponentEvent(OverComponentEvent.EventType.STORE_PACK);
														event.setArtPack(pack);
														event.setOrigin(origin);
														getEventBus().post(event);
												}
										}
								};

								String name = pack.getName();
								// The store title replaces the pack name only once the inventory
								// holds details for the SKU.
								if (inventory != null && inventory.hasDetails(pack.getSku())) {
										name = inventory.getSkuDetails(pack.getSku()).getTitle();
								}

								button.setPaint(buttonPaint);
								button.setText(name);
								button.setTextOffset(2 * pixelDensity, 0);
								button.setPosition(0, offset);
								offset += buttonHeight + gapHeight;
								button.setSize(new Size(width, buttonHeight));
						}

						// A new fill paint in the pack colour is made per button and overrides any
						// paint on a cached button.
						OverPaint packFillPaint = getGraphicsFactory().createPaint();
						packFillPaint.setStyle(OverPaint.Style.FILL);
						packFillPaint.setColor(pack.getColor());

						button.setFillPaint(packFillPaint);
						addControl(button);

						counter++;
				}
				return counter;
		}


		/**
		 * Free packs return true, so the list hides them. A paid pack counts as owned if its own
		 * SKU, or any bought bundle listing that SKU, is purchased. With no inventory yet it
		 * counts as not owned.
		 */
		public boolean alreadyPurchasedPack(StorePack pack) {

				if (!pack.isFree()) {
						if (inventory != null) {
								if (inventory.hasPurchase(pack.getSku())) {
										return true;
								} else {

										// A pack also counts as purchased when a bought bundle contains it
										List<BundleEntry> bundleEntries = getContext().getFontManager().getStoreContent().getBundles();
										for (BundleEntry bundleEntry : bundleEntries) {
												if (bundleEntry != null && inventory.hasPurchase(bundleEntry.getSku())) {
														if (bundleEntry.getEntries().contains(pack.getSku())) {
																return true;
														}
												}
										}

										return false;
								}
						} else {
								return false;
						}
				}
				return true;
		}

		@Override
		public void update(long timeElapsedNanos) {
				super.update(timeElapsedNanos);

				transition = ScreenUtils.transition(isHidden(), (float) timeElapsedNanos / 300f, transition);
		}

		@Override
		public Size computeSize() {
				return new Size(width, getCanvasHeight());
		}

		@Override
		public void draw(OverCanvas canvas) {

				if (canvas.getHeight() == 0) {
						return;
				}

				if (transition == 0) {
						return;
				}

				// Shifts the panel left by the part of its width not yet revealed. For example,
				// width 400 at transition 0.25 draws at x = -300.
				canvas.translate((1f - transition) * (-computeSize().getWidth()), 0);

				super.draw(canvas);
		}

		@Override
		public boolean onTouchEvent(OverTouchEvent event) {

				// A hidden panel ignores touches unless it is itself the current control.
				if (isHidden() && event.getCurrentControl() != this) {
						return false;
				}

				getContext().getLog().debug("EVENT", "TOUCHING ARTWORK SELECTOR " + event.getType().toString());

				// Returning true even after hiding keeps the touch from reaching anything behind
				// the panel.
				if (!super.onTouchEvent(event) && event.getType() == OverTouchEvent.Type.TAP) {
						hide();
						OverMainScreen screen = (OverMainScreen) getContext().getCurrentScreen();
						screen.setFlipArrow(false);
				}

				return true;
		}

		@Override
		public void onImageLoaded(String uri, OverBitmap loadedBitmap) {
				// The URI must match a key stored by loadStoreArtPacks.
				bitmapImages.get(uri).setBitmap(loadedBitmap);
		}
}
