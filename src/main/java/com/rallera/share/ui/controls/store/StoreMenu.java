/*
 * Builds a sliding side panel that lists the store items the user has not bought yet. Font packs
 * and bundles come first, then art packs, art pack groups and bundles again, and each section has
 * a FONTS or ARTWORK header. loadStore stacks the buttons from the top by advancing the shared
 * offset field through the loader methods. Buttons that show store images are cached by SKU or
 * group name, and they receive their bitmaps later through onImageLoaded, looked up by URI in
 * bitmapImages. Billing events supply the inventory that decides what counts as purchased, while
 * update slides the panel and pins the headers.
 */
package com.rallera.share.ui.controls.store;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.billing.Inventory;
import com.rallera.share.events.BillingEvent;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverTypeface;
import com.rallera.share.resources.store.ArtPack;
import com.rallera.share.resources.store.ArtPackGroup;
import com.rallera.share.resources.store.BundleEntry;
import com.rallera.share.resources.store.FontPack;
import com.rallera.share.resources.store.StoreContent;
import com.rallera.share.resources.store.StorePack;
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

public class StoreMenu extends ScrollablePanel implements LazyImageReceiver {

    private static final String ANDROID_ASSET_URI_PREFIX = "assets://images/";
    /**
     * Placeholder buttons are created anew on every load and never cached, so loadStore removes
     * this key from bitmapImages before it rebuilds.
     */
    private static final String PLACEHOLDER_URI = ANDROID_ASSET_URI_PREFIX + "store/empty_store_placeholder.png";


	/**
	 * Set only by BillingInitializedEvent; until then every store button's onClick does nothing,
	 * so no event is posted without inventory and SKU details.
	 */
	private boolean billingInitialized;
	/**
	 * True only after loadStore has built the headers; update reads fontHeader and artworkHeader
	 * only while this holds, and a billing success clears it while the store is rebuilt.
	 */
	private boolean  doneLoading;
	/**
	 * Null until a billing event arrives; while null no bundles or art pack groups are listed and
	 * every non-free pack counts as unpurchased.
	 */
	private Inventory inventory;
    /**
     * Maps an image URI to every button that waits for that image, so one loaded bitmap can fill
     * several buttons that share a store image.
     */
    private Multimap<String, BitmapButton> bitmapImages = ArrayListMultimap.create();


    /**
     * Running y position for the next control during loadStore; after loading it holds the total
     * content height used as the scroll limit.
     */
    private float offset;

    /**
     * Screen the menu was opened from; copied into the events that buttons post and used to pick
     * where BACK returns to.
     */
    private NavigationOrigin origin;
    /**
     * Pack buttons that show images, keyed by SKU for packs and by section name plus SKU for
     * bundles, so reloads reuse them and do not request their images again.
     */
    private Map<String,Button> cachedPackButtons = new HashMap<String, Button>();
    /**
     * Art pack group buttons keyed by group name, reused across reloads in the same way as the
     * pack buttons.
     */
    private Map<String,Button> cachedGroupButtons = new HashMap<String, Button>();
    private float width;
	private float gapHeight;
	private float bitmapButtonHeight;
	private float buttonHeight;
	private float headerButtonHeight;
	private final OverPaint buttonPaint;
    private final OverPaint buttonFillPaint;
    private final OverPaint unlockedButtonPaint;
    /**
     * Slide-in progress from 0 (fully hidden, not drawn) to 1 (fully shown), advanced in update
     * and used by draw to offset the canvas.
     */
    private float transition;
    private Button fontHeader;
    private Button artworkHeader;
    /**
     * Y position where the artwork section's header slot begins, recorded after the font section
     * has been laid out.
     */
    private float fontOffset;
    /**
     * Both flags are set by show and used once by the next update after loading, which resets the
     * scroll and, for art, jumps to the artwork section.
     */
    private boolean scrollToArt;
    private boolean refreshPosition;


	/**
	 * Converts millimetre sizes to pixels with the display ratio and rounds each one; at 10 px/mm
	 * the panel is 400 px wide, gaps are 12 px, text pack buttons are 120 px and headers 160 px
	 * high, with 30 px text.
	 */
	public StoreMenu(OverContext context) {
		super(context);


        pixelDensity = context.getDisplay().getMillimeterToPixelRatio();
        width = Math.round(40.0f * pixelDensity);
        gapHeight  = Math.round(1.2f * pixelDensity);
        bitmapButtonHeight  = Math.round(20.0f * pixelDensity);
        buttonHeight  = Math.round(12.0f * pixelDensity);
        headerButtonHeight  = Math.round(16.0f * pixelDensity);


        OverTypeface typeface = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT);
        buttonPaint = getGraphicsFactory().createPaint();

        buttonPaint.setTypeface(typeface);

        buttonPaint.setTextSize(pixelDensity * 3.0f);
        buttonPaint.setColor(OverColor.WHITE);

        buttonFillPaint = getGraphicsFactory().createPaint();

        buttonFillPaint.setStyle(OverPaint.Style.FILL);
        buttonFillPaint.setColor(OverColor.BLACK);
        buttonFillPaint.setAlpha(Theme.ALPHA_LIGHT);

        unlockedButtonPaint = getGraphicsFactory().createPaint();

        unlockedButtonPaint.setTypeface(typeface);

        unlockedButtonPaint.setTextSize(pixelDensity * 3.0f);
        unlockedButtonPaint.setColor(OverColor.WHITE);

        // The menu receives BillingInitializedEvent and BillingSuccessEvent through its @Subscribe
        // methods only after this registration.
        getContext().getEventBus().register(this);

	}

	/**
	 * Records where the menu was opened from and asks the next update to reposition the scroll,
	 * then shows the panel.
	 */
	public void show(NavigationOrigin origin ) {

        this.origin = origin;

        if(NavigationOrigin.ART == origin) {
            scrollToArt = true;
        } else {
            scrollToArt = false;
        }
        refreshPosition = true;
        super.show();
    }

	@Subscribe
	public void onBillingInitialized(BillingInitializedEvent event) {
		billingInitialized = true;
		inventory = event.getInventroy();
	}

	/**
	 * A free pack counts as purchased. With no inventory a paid pack counts as unpurchased.
	 * Otherwise it is owned if its own SKU was bought, or if a bought bundle lists its SKU; a pack
	 * whose SKU appears only in an unbought bundle stays unpurchased.
	 */
	public boolean alreadyPurchasedPack(StorePack pack) {

		//Free packs always count as purchased
		boolean alreadyPurchased = true;

		if(!pack.isFree()) {

			alreadyPurchased = false;

			if (inventory != null) {

				if (inventory.hasPurchase(pack.getSku())) {
					alreadyPurchased = true;
				} else {
					// Bundles are looked up through the font manager's store content, the same
					// source loadStore reads, so ownership through a bundle follows the current
					// store data.
					for (BundleEntry b : getContext().getFontManager().getStoreContent().getBundles()) {
						if (b == null) continue;

						if (inventory.hasPurchase(b.getSku())) {
							if (b.getEntries().contains(pack.getSku())) {
								alreadyPurchased = true;
								break;
							}
						}
					}
				}
			}

		}
		return alreadyPurchased;
	}

    /**
     * Returns true when the inventory is missing, when the group has no packs, or when every pack
     * is owned directly or through a bought bundle. It stops at the first unowned pack, and unlike
     * alreadyPurchasedPack it does not treat free packs as owned.
     */
    public boolean alreadyPurchasedAllGroupContent(ArtPackGroup group) {

        boolean alreadyPurchasedAll = true;

        if (inventory != null) {

            for (ArtPack pack : group.getArtpacks()) {

                // Reset for each pack, so after the loop the flag reflects only the last pack
                // checked; the break below makes that the first unowned one when there is one.
                alreadyPurchasedAll = false;

                if (inventory.hasPurchase(pack.getSku())) {
                    alreadyPurchasedAll = true;
                } else {
                    for (BundleEntry b : getContext().getFontManager().getStoreContent().getBundles()) {
                        if (b == null) continue;

                        if (inventory.hasPurchase(b.getSku())) {
                            if (b.getEntries().contains(pack.getSku())) {
                                alreadyPurchasedAll = true;
                                break;
                            }
                        }
                    }

                }

                //If one of the content item is not purchased we have to show the group
                if(!alreadyPurchasedAll) {
                    break;
                }
            }

        }
        return alreadyPurchasedAll;
    }



    /**
     * Rebuilds every control from the store content. It is called lazily from draw when the panel
     * is empty, after a purchase, and on a tap that no child control consumed. It casts the
     * current screen to OverMainScreen, so it must only run while that screen is current.
     */
    public void loadStore() {

        ((OverMainScreen) getContext().getCurrentScreen()).setFlipArrow(false);

        // With a zero canvas height nothing is built and doneLoading is not set; only the scroll
        // limit below is set, using the offset left from the previous load.
        if(getCanvasHeight() != 0) {
            clearControls();
            // Placeholders of an earlier load are dropped, so reloads do not pile up old buttons.
            bitmapImages.removeAll(PLACEHOLDER_URI);

            // The same bundle list is passed to addBundles for both sections; the section name
            // only keeps their cached buttons apart.
            StoreContent storeContent = getContext().getFontManager().getStoreContent();
            List<ArtPackGroup> artPackGroups = storeContent.getArtPackGroups();
            List<ArtPack> artPacks = storeContent.getArtPacks();
            List<BundleEntry> bundles = storeContent.getBundles();
            List<FontPack> fontPacks = storeContent.getFontPacks();


            //Initial position
            offset = 0;

            OverTypeface typeface = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT);
            // These local paints shadow the fields of the same name and are used only by the two
            // headers; the pack buttons use the fields.
            OverPaint buttonPaint = getGraphicsFactory().createPaint();

            buttonPaint.setTypeface(typeface);

            buttonPaint.setTextSize(pixelDensity * 3.0f);
            buttonPaint.setColor(OverColor.WHITE);

            final OverPaint buttonFillPaint = getGraphicsFactory().createPaint();

            buttonFillPaint.setStyle(OverPaint.Style.FILL);
            buttonFillPaint.setColor(OverColor.BLACK);
            buttonFillPaint.setAlpha(Theme.ALPHA_LIGHT);

            // Leaves room at the top for the FONTS header, which update later moves into this
            // slot; at 10 px/mm the first item starts at y = 172.
            offset += headerButtonHeight + gapHeight;

            int storeItems = 0;

            storeItems += loadStoreFontPacks(fontPacks);

            storeItems += addBundles(bundles, "font");

            // When a section lists nothing, a placeholder image fills it so the header is not
            // followed by empty space.
            if(storeItems == 0) {
                addPlaceholderImage();
            }

            fontOffset = offset;

            // Leaves room for the ARTWORK header below the font section; with fontOffset 584 the
            // first art item starts at 756.
            offset += headerButtonHeight + gapHeight;

            storeItems = 0;
            storeItems += loadStoreArtPacks(artPacks);


            for(final ArtPackGroup group : artPackGroups ) {

                // A group is listed only while at least one of its packs is unowned. With no
                // inventory the check returns true, so no groups show until billing delivers one.
                if(!alreadyPurchasedAllGroupContent(group)) {

                // Groups without a store image are skipped, and such groups do not count towards
                // storeItems.
                if(group.getStoreImage() != null) {
                    final Button newPackButton;

                    if(cachedGroupButtons.containsKey(group.getName())) {
                        newPackButton = cachedGroupButtons.get(group.getName());
                    } else {
                        newPackButton =  new BitmapButton(getContext()) {
                            @Override
                            public void onClick() {
                                OverComponentEvent groupEvent = new OverComponentEvent(OverComponentEvent.EventType.STORE_PACK_GROUP);

                                groupEvent.setArtPackGroup(group);
                                groupEvent.setOrigin(origin);
                                getEventBus().post(groupEvent);
                            }
                        };

                        ((BitmapButton)newPackButton).setUseCache(false);
                // The image is requested only when the button is first created; cached group
                // buttons keep their bitmap and their bitmapImages entry across reloads.
                getContext().getImageLoader().loadImageRequest(ANDROID_ASSET_URI_PREFIX + group.getStoreImage(), this, Math.round(width), Math.round(width));
                bitmapImages.put(ANDROID_ASSET_URI_PREFIX + group.getStoreImage(), (BitmapButton) newPackButton);


                ((BitmapButton)newPackButton).setCenter(true);

                        newPackButton.setSize(new Size(width, width));


                        OverPaint packFillPaint = getGraphicsFactory().createPaint();

                        packFillPaint.setStyle(OverPaint.Style.FILL);
                        packFillPaint.setColor(group.getColor());
                        packFillPaint.setAlpha(Theme.ALPHA);
                        newPackButton.setFillPaint(packFillPaint);

                        cachedGroupButtons.put(group.getName(), newPackButton);
                    }

                    // Cached or new, the button is moved to the current offset, since earlier
                    // items may have appeared or disappeared since the last load.
                    newPackButton.setPosition(0,offset);

                    // Each group tile takes a square of the panel width plus one gap; at 400 px
                    // wide and a 12 px gap the offset grows by 412.
                    offset += width + gapHeight;

                    addControl(newPackButton);
                    ++storeItems;

                }



                }

            }

            storeItems += addBundles(bundles, "art");
            if(storeItems == 0) {
                addPlaceholderImage();
            }

            // Both headers are created at the final offset, below all content; update moves them
            // to their real positions once doneLoading is set.
            fontHeader = new Button(getContext());

            fontHeader.setPaint(buttonPaint);
            fontHeader.setText("FONTS");
            fontHeader.setUseCache(false);

            fontHeader.setTextOffset(2 * pixelDensity, 0);

            fontHeader.setSize(new Size(width, headerButtonHeight));
            fontHeader.setFillPaint(buttonFillPaint);
            fontHeader.setPosition(0,offset);

            addControl(fontHeader);

            artworkHeader = new Button(getContext());

            artworkHeader.setPaint(buttonPaint);
            artworkHeader.setText("ARTWORK");
            artworkHeader.setUseCache(false);
            artworkHeader.setTextOffset(2 * pixelDensity, 0);

            artworkHeader.setSize(new Size(width, headerButtonHeight));
            artworkHeader.setFillPaint(buttonFillPaint);
            artworkHeader.setPosition(0,offset);

            addControl(artworkHeader);

            // Starting the transition at 0 keeps the rebuilt panel undrawn until update slides it
            // back in.
            transition = 0;
            doneLoading = true;
        }
        // The total stacked height becomes the scroll range.
        setMaximumScrollAmount(offset);

    }

    /**
     * Adds a panel-wide square image button at the current offset with no click action. It
     * advances offset by the button's computed height rather than by width plus gap, so no gap
     * follows it.
     */
    public void addPlaceholderImage() {

        final BitmapButton newPackButton =  new BitmapButton(getContext());

        newPackButton.setUseCache(false);
        getContext().getImageLoader().loadImageRequest(PLACEHOLDER_URI, this, Math.round(width), Math.round(width));
        bitmapImages.put(PLACEHOLDER_URI, newPackButton);


        newPackButton.setCenter(true);

        newPackButton.setSize(new Size(width, width));


        newPackButton.setPosition(0,offset);

        addControl(newPackButton);

        offset += newPackButton.computeSize().getHeight();
    }

    /**
     * Adds a button for each bundle that is not yet bought and that has a non-blank banner image,
     * and returns how many were added. With no inventory it adds nothing. Bundles with a store
     * image get a cached image tile; the others get a square text button.
     */
    private int addBundles(List<BundleEntry> bundles, final String section) {
        int storeItems = 0;
        for(final BundleEntry bundle : bundles) {

            if(inventory != null) { //If null we only show placeholder

                if(!inventory.hasPurchase(bundle.getSku())) {  //if already purchased do not show

                    if (bundle.getBannerImage() != null && !bundle.getBannerImage().trim().isEmpty()) {

                        final Button newPackButton;

                        if (bundle.getStoreImage() != null) {

                            // The key is prefixed with the section, so the same bundle listed
                            // under fonts and under art gets two separate cached buttons that can
                            // sit at different positions.
                            if (cachedPackButtons.containsKey(section + bundle.getSku())) {
                                newPackButton = cachedPackButtons.get(section + bundle.getSku());
                            } else {

                                newPackButton = new BitmapButton(getContext()) {
                                    @Override
                                    public void onClick() {

                                        //We cant show store pack if inventory and skudetails are not loaded
                                        if (billingInitialized) {
                                            OverComponentEvent overComponentEvent = new OverComponentEvent(OverComponentEvent.EventType.STORE_BUNDLE);

                                            overComponentEvent.setBundle(bundle);
                                            overComponentEvent.setOrigin(origin);
                                            // The event carries the panel width and the current
                                            // canvas height as the size for what the bundle click
                                            // opens.
                                            overComponentEvent.setSize(new Size(width, getCanvasHeight()));
                                            getEventBus().post(overComponentEvent);
                                        }
                                    }
                                };
                                ((BitmapButton) newPackButton).setUseCache(false);
                                getContext().getImageLoader().loadImageRequest(ANDROID_ASSET_URI_PREFIX + bundle.getStoreImage(), this, Math.round(width), Math.round(width));
                                bitmapImages.put(ANDROID_ASSET_URI_PREFIX + bundle.getStoreImage(), (BitmapButton) newPackButton);

                                ((BitmapButton) newPackButton).setCenter(true);

                                newPackButton.setSize(new Size(width, width));

                                cachedPackButtons.put(section+bundle.getSku(), newPackButton);
                            }
                            newPackButton.setPosition(0, offset);

                            offset += width + gapHeight;
                        } else {
                            // Text buttons are not cached; a new one is created on every load, so
                            // its title can pick up SKU details that arrived since the last load.
                            newPackButton = new Button(getContext()) {
                                @Override
                                public void onClick() {

                                    //We cant show store pack if inventory and skudetails are not loaded
                                    if (billingInitialized) {
                                        OverComponentEvent overComponentEvent = new OverComponentEvent(OverComponentEvent.EventType.STORE_BUNDLE);

                                        overComponentEvent.setBundle(bundle);
                                        overComponentEvent.setOrigin(origin);
                                        overComponentEvent.setSize(new Size(width, getCanvasHeight()));
                                        getEventBus().post(overComponentEvent);
                                    }
                                }
                            };

                            String name = bundle.getName();

                            // Prefers the store title from the SKU details when billing has them,
                            // and otherwise falls back to the bundle's own name.
                            if (inventory != null) { //If inventory null simply use default name.
                                if (inventory.hasDetails(bundle.getSku())) {
                                    name = inventory.getSkuDetails(bundle.getSku()).getTitle();
                                }
                            }


                            newPackButton.setPaint(buttonPaint);
                            newPackButton.setText(name);

                            newPackButton.setTextOffset(2 * pixelDensity, 0);

                            newPackButton.setPosition(0, offset);
                            offset += width + gapHeight;
                            // Unlike text pack buttons, which are buttonHeight high, a text bundle
                            // button takes a full square of the panel width.
                            newPackButton.setSize(new Size(width, width));

                        }


                        // A new black fill paint is set on every load, including on cached
                        // buttons, replacing the paint from the previous load.
                        OverPaint packFillPaint = getGraphicsFactory().createPaint();

                        packFillPaint.setStyle(OverPaint.Style.FILL);
                        packFillPaint.setColor(OverColor.BLACK);
                        packFillPaint.setAlpha(Theme.ALPHA);
                        newPackButton.setFillPaint(packFillPaint);

                        addControl(newPackButton);
                        ++storeItems;
                    }
                }
            }
        }
        return storeItems;
    }

    /**
     * Adds a button for each font pack that alreadyPurchasedPack reports as unpurchased and
     * returns the count. Packs with a store image get a cached square image tile; the others get a
     * short text button at buttonHeight, so at 10 px/mm an image tile advances offset by 412 and a
     * text button by 132.
     */
    public int loadStoreFontPacks(List<FontPack> packs) {
        int storeItems = 0;
        for(final FontPack pack : packs) {

            if(!alreadyPurchasedPack(pack)) {

                final Button newPackButton;

                if(pack.getStoreImage() != null) {

                    if(cachedPackButtons.containsKey(pack.getSku())) {
                        newPackButton = cachedPackButtons.get(pack.getSku());
                    } else {

                        newPackButton = new BitmapButton(getContext()) {
                            @Override
                            public void onClick() {

                                //We cant show store pack if inventory and skudetails are not loaded
                                if (billingInitialized) {
                                    // Font pack clicks post a BillingEvent with the pack's SKU
                                    // directly, while art packs and bundles post component events
                                    // instead.
                                    BillingEvent billingEvent = new BillingEvent(pack.getSku());
                                    getEventBus().post(billingEvent);
                                }
                            }
                        };

                        ((BitmapButton) newPackButton).setUseCache(false);
                        getContext().getImageLoader().loadImageRequest(ANDROID_ASSET_URI_PREFIX + pack.getStoreImage(), this, Math.round(width), Math.round(width));
                        bitmapImages.put(ANDROID_ASSET_URI_PREFIX + pack.getStoreImage(), (BitmapButton) newPackButton);

                        ((BitmapButton) newPackButton).setCenter(true);

                        newPackButton.setSize(new Size(width, width));

                        cachedPackButtons.put(pack.getSku(), newPackButton);
                    }

                    newPackButton.setPosition(0, offset);

                    offset += width + gapHeight;

                } else {

                    newPackButton =  new Button(getContext()) {
                        @Override
                        public void onClick() {

                            //We cant show store pack if inventory and skudetails are not loaded
                            if (billingInitialized) {
                                BillingEvent billingEvent = new BillingEvent(pack.getSku());
                                getEventBus().post(billingEvent);
                            }
                        }
                    };

                    // As for bundles, the title comes from the SKU details when billing has them,
                    // and otherwise from the pack's name.
                    String name = pack.getName();

                    if(inventory != null) { //If inventory null simply use default name.
                        if(inventory.hasDetails(pack.getSku())) {
                            name = inventory.getSkuDetails(pack.getSku()).getTitle(); }
                    }

                    newPackButton.setPaint(buttonPaint);
                    newPackButton.setText(name);

                    newPackButton.setTextOffset(2 * pixelDensity, 0);

                    newPackButton.setPosition(0, offset);
                    offset += buttonHeight + gapHeight;
                    newPackButton.setSize(new Size(width, buttonHeight));
                }

                ++storeItems;

                addControl(newPackButton);

            }

        }
        return storeItems;
    }

    /**
     * Works like loadStoreFontPacks but for art packs: image tiles are square, text buttons are
     * buttonHeight high, and every button gets a fill in the pack's own colour. A click posts
     * STORE_PACK with the pack and origin.
     */
    public int loadStoreArtPacks(List<ArtPack> packs) {
        int storeItems = 0;
        for(final ArtPack pack : packs ) {

            if(!alreadyPurchasedPack(pack)) {

                final Button newPackButton;

                if(pack.getStoreImage() != null) {

                    if(cachedPackButtons.containsKey(pack.getSku())) {
                        newPackButton = cachedPackButtons.get(pack.getSku());
                    } else {

                    newPackButton = new BitmapButton(getContext()) {
                        @Override
                        public void onClick() {

                            //We cant show store pack if inventory and skudetails are not loaded
                            if (billingInitialized) {

                                // Copies the pack's SKU details from the inventory into the pack
                                // before posting, so whatever handles the event finds them on the
                                // pack.
                                pack.setSkuDetails(inventory.getSkuDetails(pack.getSku()));
                                OverComponentEvent packEvent = new OverComponentEvent(OverComponentEvent.EventType.STORE_PACK);

                                packEvent.setArtPack(pack);
                                packEvent.setOrigin(origin);
                                getEventBus().post(packEvent);
                            }
                        }
                    };

                    ((BitmapButton)newPackButton).setUseCache(false);
                    // The image is requested at about half the panel width on each side, so at 400
                    // px it is loaded as 200 by 200 even though the button stays 400 square.
                    getContext().getImageLoader().loadImageRequest(ANDROID_ASSET_URI_PREFIX + pack.getStoreImage(), this, Math.round(width / 2.0f), Math.round(width)/2);
                    bitmapImages.put(ANDROID_ASSET_URI_PREFIX + pack.getStoreImage(), (BitmapButton) newPackButton);

                    ((BitmapButton)newPackButton).setCenter(true);

                    newPackButton.setSize(new Size(width, width));

                        cachedPackButtons.put(pack.getSku(), newPackButton);

                }

                newPackButton.setPosition(0,offset);

                offset += width + gapHeight;

                } else {

                    newPackButton =  new Button(getContext()) {
                        @Override
                        public void onClick() {

                            //We cant show store pack if inventory and skudetails are not loaded
                            if (billingInitialized) {

                                pack.setSkuDetails(inventory.getSkuDetails(pack.getSku()));
                                OverComponentEvent packEvent = new OverComponentEvent(OverComponentEvent.EventType.STORE_PACK);

                                packEvent.setArtPack(pack);
                                packEvent.setOrigin(origin);
                                getEventBus().post(packEvent);
                            }
                        }
                    };

                    String name = pack.getName();

                    if(inventory != null) { //If inventory null simply use default name.
                        if(inventory.hasDetails(pack.getSku())) {
                        name = inventory.getSkuDetails(pack.getSku()).getTitle(); }
                    }

                    newPackButton.setPaint(buttonPaint);
                    newPackButton.setText(name);

                    newPackButton.setTextOffset(2 * pixelDensity, 0);

                    newPackButton.setPosition(0,offset);
                    offset += buttonHeight + gapHeight;
                    newPackButton.setSize(new Size(width, buttonHeight));
                }


                // The paint has no alpha set here, unlike the bundle and group fills.
                OverPaint packFillPaint = getGraphicsFactory().createPaint();

                packFillPaint.setStyle(OverPaint.Style.FILL);
                packFillPaint.setColor(pack.getColor());
                newPackButton.setFillPaint(packFillPaint);
                ++storeItems;
                addControl(newPackButton);
            }

        }
        return storeItems;
    }



    /**
     * Moves the slide transition towards shown or hidden, with the step taken from duration
     * divided by 300. Once loaded, it pins the two headers and applies a pending scroll reset.
     */
    @Override
	public void update(final long duration) {
		super.update(duration);
        transition = ScreenUtils.transition(isHidden(), (duration / 300.0f), transition);


        if(doneLoading) {
            // Scrolled past the font section, the ARTWORK header stays at the negated y of
            // contentsPanel, so it holds still while the content moves, and the FONTS header goes
            // back to the top of the content.
            if (getScrollAmount() <= -fontOffset) {
                artworkHeader.setPosition(0, -contentsPanel.getY());
                fontHeader.setPosition(0, 0);
            } else if (getScrollAmount() >= (-fontOffset + artworkHeader.computeSize().getHeight() + gapHeight)) {
                fontHeader.setPosition(0, -contentsPanel.getY());
                artworkHeader.setPosition(0, fontOffset);
            } else {
                artworkHeader.setPosition(0, fontOffset);
            }

            // Runs at most once for each call to show and only after loading, so the jump to the
            // artwork section uses the fontOffset of the built layout.
            if (refreshPosition) {
                //When We click the button we always set it to the bottom.
                if (scrollToArt) {
                    reset();
                    // Shifting by minus fontOffset scrolls the content up until the artwork header
                    // slot is at the top.
                    adjustControls(-fontOffset);

                } else {
                    reset();
                }
                refreshPosition = false;
            }
        }

    }
	
	@Override
	public Size computeSize() {
		return new Size(width, getCanvasHeight());
	}

	@Override
	public void draw(OverCanvas canvas) {

        if(canvas.getHeight() == 0) {
            return;
        }

        // An empty panel triggers the first build here, where the canvas height is known to be
        // non-zero.
        if(getControls().isEmpty()) {
            loadStore();
        }

        if(transition == 0) {
            return;
        }

        // Slides the panel in from the left: at transition 0.25 with a 400 px width the canvas
        // shifts by -300 px, and at 1 it is not shifted.
        canvas.translate((1.0f - transition) * -computeSize().getWidth(), 0.0f);

		super.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(OverTouchEvent event) {

        // While hidden, the menu only handles a touch aimed at itself and passes every other touch
        // on.
        if(isHidden() && event.getCurrentControl() != this) {
            return false;
        }

		getContext().getLog().debug("EVENT", "TOUCHING ARTWORK SELECTOR " + event.getType().toString());
		// A tap that no child control consumed rebuilds the store and hides the panel. Every touch
		// that reaches this point is reported as handled, whatever its type.
		if(!super.onTouchEvent(event)) {

			switch(event.getType()) {
			case TAP:
				loadStore();
                hide();
				break;

			default:
				break;

			}

		}
		return true;

	}

    @Override
    public void onImageLoaded(String uri, OverBitmap loadedBitmap) {
        if(bitmapImages.get(uri) != null) {
            for(BitmapButton b : bitmapImages.get(uri)) {
                b.setBitmap(loadedBitmap);
            }
        }

    }


    /**
     * Notifies the menu that billing was successful.
     *
     * @param event the event.
     */
    @Subscribe
    public void notifyBillingSuccessful(final BillingSuccessEvent event) {
        // Replaces the inventory with the one after the purchase and rebuilds, so bought packs and
        // bundles drop out of the list; clearing doneLoading stops update from moving the headers
        // until the rebuild ends.
        inventory = event.getInventory();
        doneLoading = false;
        loadStore();
    }


    /**
     * Handles BACK only while the panel is visible: it hides the panel and posts ADD_ARTWORK when
     * it was opened from art, or FONT_SELECTOR for any other origin, including none.
     */
    public void onEvent(OverComponentEvent event) {

        if(!isHidden() && OverComponentEvent.EventType.BACK.equals(event.getEventType())) {
            hide();
            if(origin == NavigationOrigin.ART) {
                getEventBus().post(new OverComponentEvent(OverComponentEvent.EventType.ADD_ARTWORK));
            } else {
                getEventBus().post(new OverComponentEvent(OverComponentEvent.EventType.FONT_SELECTOR));
            }

        }
    }


    /**
     * Screen the store was opened from; it decides the first scroll position and the screen that
     * BACK returns to.
     */
    public enum NavigationOrigin {
        ART,
        FONT
    }

}
