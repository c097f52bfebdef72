/*
 * Shows the characters of one art pack as a grid of tiles inside a scrolling side panel, with a
 * purchase banner kept near the bottom of the visible area. When billing is ready and the pack is
 * a paid, unowned member of a bundle, a bundle banner sits at the very bottom and the pack banner
 * moves up above it. expandPack builds the grid and banners, and update re-pins both banners each
 * frame against the content scroll position. Billing state comes from an event-bus subscription. A
 * successful purchase while the panel is visible hides it and posts a STORE event with the saved
 * origin.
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
import com.rallera.share.resources.store.ArtworkEntry;
import com.rallera.share.resources.store.BundleEntry;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.BitmapButton;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.controls.LazyImageReceiver;
import com.rallera.share.ui.controls.ScrollablePanel;
import com.rallera.share.ui.events.BillingInitializedEvent;
import com.rallera.share.ui.events.BillingSuccessEvent;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverTouchEvent;
import com.rallera.share.ui.screens.OverMainScreen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorePackMenu extends ScrollablePanel implements LazyImageReceiver {

		private boolean billingInitialized;
		private Inventory inventory;

		private Map<String, BitmapButton> bitmapImages = new HashMap<>();

		/**
		 * Set by expandPack. update needs it to decide whether the banners are re-pinned.
		 */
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

		private float transition;

		private BundlePurchaseBanner categoryBundleBanner;

		public StorePackMenu(final OverContext context) {
				super(context);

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

				// The bundle banner is one button height plus 2 mm tall. It is only added to the
				// panel when expandPack finds a matching bundle.
				categoryBundleBanner = new BundlePurchaseBanner(getContext(), width, buttonHeight + (2 * pixelDensity));

				getContext().getEventBus().register(this);
		}

		/**
		 * Only acts while the panel is shown. It hides the panel, clears the flip arrow and posts
		 * a STORE event carrying the origin the panel was opened with.
		 */
		@Subscribe
		public void notifyBillingSuccessful(BillingSuccessEvent event) {

				if (!isHidden()) {
						hide();
						OverMainScreen screen = (OverMainScreen) getContext().getCurrentScreen();
						screen.setFlipArrow(false);

						OverComponentEvent storeEvent = new OverComponentEvent(OverComponentEvent.EventType.STORE);
						storeEvent.setOrigin(origin);
						getEventBus().post(storeEvent);
				}
		}

		public void show(final ArtPack artPack, StoreMenu.NavigationOrigin origin) {
				super.show();
				this.origin = origin;
				expandPack(artPack);
				reset();

				OverMainScreen screen = (OverMainScreen) getContext().getCurrentScreen();
				screen.setFlipArrow(true);
		}

		@Subscribe
		public void onBillingInitialized(BillingInitializedEvent event) {
				this.billingInitialized = true;
				this.inventory = event.getInventroy();
		}

		/**
		 * Lays out each entry's characters row by row, with getRows() tiles per row, each tile
		 * width / getRows() square. For example, width 400, rows 4 and 10 characters give 100 px
		 * tiles in rows of 4, 4 and 2. The short row is then padded with 2 blank tiles before the
		 * next entry starts lower down.
		 */
		public void expandPack(ArtPack artPack) {

				clearControls();

				currentArtPack = artPack;
				int lastEntryBlockLenght = 0;
				int rowStreak = 0;
				float yOffset = 0;
				Size lastEntryBlockSize = null;
				int lastEntryRows = 0;
				for (ArtworkEntry entry : artPack.getEntries()) {

						int blockLength = Math.round(width / (float) entry.getRows());
						Size blockSize = new Size(blockLength, blockLength);

						// Fill the rest of the previous entry's unfinished row with empty buttons
						if (rowStreak < lastEntryRows && rowStreak != 0) {
								for (int i = rowStreak; i < lastEntryRows; i++) {
										Button charButton = new Button(getContext());
										charButton.setText("");
										charButton.setPaint(unlockedButtonPaint);
										charButton.setFillPaint(buttonFillPaint);
										charButton.setPosition(rowStreak * lastEntryBlockLenght, yOffset);
										charButton.setSize(lastEntryBlockSize);

										this.addControl(charButton);

										rowStreak++;
								}

								// Moves down past the padded line.
								yOffset += lastEntryBlockSize.getHeight();
						}
						// Each entry starts at column 0 of a fresh row.
						rowStreak = 0;
						for (int i = 0; i < entry.getCharacters().length(); i++) {

								// Each character gets its own paint in the entry's typeface, with
								// text at 75% of the tile height; a 100 px tile uses 75 px text.
								OverPaint buttonPaint = getGraphicsFactory().createPaint();
								buttonPaint.setColor(OverColor.WHITE);
								buttonPaint.setTypeface(entry.getFontResource().getTypeface());
								float size = blockSize.getHeight() * 0.75f;
								buttonPaint.setTextSize(size);

								char c = entry.getCharacters().charAt(i);

								Button charButton = new Button(getContext());
								charButton.setText("" + c);
								charButton.setFitText(true);
								charButton.setPaint(buttonPaint);
								charButton.setCenter(true);
								charButton.setFillPaint(buttonFillPaint);

								charButton.setPosition(rowStreak * blockLength, yOffset);
								charButton.setSize(blockSize);

								this.addControl(charButton);

								rowStreak++;
								// A full row wraps back to column 0 and moves down one tile.
								if (rowStreak == entry.getRows()) {
										rowStreak = 0;
										yOffset += blockSize.getHeight();
								}
						}

						// Remembered for padding at the next entry, or after the loop for the last
						// one.
						lastEntryBlockLenght = Math.round(width / (float) entry.getRows());
						lastEntryBlockSize = new Size(blockLength, blockLength);
						lastEntryRows = entry.getRows();
				}

				if (rowStreak < lastEntryRows && rowStreak != 0) {
						for (int i = rowStreak; i < lastEntryRows; i++) {
								Button charButton = new Button(getContext());
								charButton.setText("");
								charButton.setPaint(unlockedButtonPaint);
								charButton.setFillPaint(buttonFillPaint);
								charButton.setPosition(rowStreak * lastEntryBlockLenght, yOffset);
								charButton.setSize(lastEntryBlockSize);

								this.addControl(charButton);

								rowStreak++;
						}

						yOffset += lastEntryBlockSize.getHeight();
				}

				packPurchaseBanner = new PackPurchaseBanner(getContext(), artPack, width, buttonHeight);
				// Subtracting contentsPanel.getY() places the banner one gap plus one button
				// height above the bottom of the visible area, whatever the scroll position.
				packPurchaseBanner.setPosition(0, -contentsPanel.getY() + getCanvasHeight() - gapHeight - buttonHeight, 1);

				this.addControl(packPurchaseBanner);

				recalculateScrollHeight();

				transition = 0;

				// The check returns non-null only after billing is initialised, which is when
				// inventory is assigned.
				BundleEntry bundleEntry = checkIfCategoryBundleShouldBeRendered(artPack);

				if (bundleEntry != null) {

						categoryBundleBanner.setBundleDetails(bundleEntry, inventory.getSkuDetails(bundleEntry.getSku()), true);
						categoryBundleBanner.setOrigin(origin);
						categoryBundleBanner.setPosition(0, 0 - contentsPanel.getY() + getCanvasHeight() - categoryBundleBanner.computeSize().getHeight(), 1);

						addControl(categoryBundleBanner);
				}

				// The scroll range covers the tile rows plus the banner height and a gap, so the
				// last row can scroll clear of the banner.
				setMaximumScrollAmount(packPurchaseBanner.computeSize().getHeight() + yOffset + gapHeight);
		}

		/**
		 * Returns the last bundle listing this pack's SKU, but only once billing is ready and the
		 * pack is paid and not yet purchased. Otherwise it returns null.
		 */
		public BundleEntry checkIfCategoryBundleShouldBeRendered(ArtPack artPack) {

				BundleEntry inBundle = null;

				if (!billingInitialized) {
						return inBundle;
				}

				List<BundleEntry> bundleList = getContext().getFontManager().getStoreContent().getBundles();

				for (BundleEntry bundleEntry : bundleList) {
						for (String sku : bundleEntry.getEntries()) {
								if (!artPack.isFree() && artPack.getSku().equals(sku.toString()) && !inventory.hasPurchase(artPack.getSku())) {
										inBundle = bundleEntry;
								}
						}
				}

				return inBundle;
		}

		@Override
		public void update(long timeElapsedNanos) {
				super.update(timeElapsedNanos);

				transition = ScreenUtils.transition(isHidden(), (float) timeElapsedNanos / 300f, transition);

				// This repeats every frame because scrolling changes contentsPanel.getY(). For
				// example, canvas 1000, y -200, bundle banner 140, gap 12 and button 120 give 1000
				// + 200 - 140 - 12 - 120 = 928.
				if (packPurchaseBanner != null && currentArtPack != null) {
						packPurchaseBanner.setPosition(0, getCanvasHeight() + -contentsPanel.getY() -
							(checkIfCategoryBundleShouldBeRendered(currentArtPack) != null && categoryBundleBanner != null ?
								categoryBundleBanner.computeSize().getHeight() : 0) - gapHeight - buttonHeight, 1);
				}

				if (categoryBundleBanner != null && currentArtPack != null &&
					checkIfCategoryBundleShouldBeRendered(currentArtPack) != null) {
						// The bundle banner sits flush with the bottom of the visible area, below
						// the pack banner.
						categoryBundleBanner.setPosition(0, 0 - contentsPanel.getY() + getCanvasHeight() - categoryBundleBanner.computeSize().getHeight(), 1);
				}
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

				// Slides the panel in from the left: at transition 0.5 and width 400 it is drawn
				// at x = -200.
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

				// A tap that no child handles closes the panel. It still returns true so the touch
				// does not pass through.
				if (!super.onTouchEvent(event) && event.getType() == OverTouchEvent.Type.TAP) {
						hide();
						OverMainScreen screen = (OverMainScreen) getContext().getCurrentScreen();
						screen.setFlipArrow(false);
				}

				return true;
		}

		@Override
		public void onImageLoaded(String uri, OverBitmap loadedBitmap) {
				// Looks up the button waiting for this URI and gives it the loaded bitmap.
				bitmapImages.get(uri).setBitmap(loadedBitmap);
		}
}
