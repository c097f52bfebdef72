/*
 * A side panel for picking a font, built as a scrollable column of a store banner, purchased
 * premium packs, free fonts, an unlock banner and system fonts. It listens on the event bus for
 * billing events. Billing initialization lets the next update build the column, and a successful
 * purchase clears premiumFontsLoaded so the column is rebuilt with the new inventory. Each update
 * also advances the slide transition and pins the unlock banner near the top once the list is
 * scrolled past it. Touches the panel does not use are forwarded to the document.
 */
package com.rallera.share.ui.controls.fonts;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.billing.Inventory;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.resources.store.BundleEntry;
import com.rallera.share.resources.store.FontPack;
import com.rallera.share.resources.store.StorePack;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.BitmapButton;
import com.rallera.share.ui.controls.LazyImageReceiver;
import com.rallera.share.ui.controls.ScrollablePanel;
import com.rallera.share.ui.controls.store.StoreMenu;
import com.rallera.share.ui.events.BillingInitializedEvent;
import com.rallera.share.ui.events.BillingSuccessEvent;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverFontSelector extends ScrollablePanel implements LazyImageReceiver {

    /**
     * Content offset of the unlock banner in the column; configureUnlockBanner compares the scroll
     * amount against it.
     */
    private float unlockBannerOffset;
    private Inventory inventory;
    private boolean isBillingInitialized;
    private boolean premiumFontsLoaded;
    private float spacer = 0;

    private float transition;
    private Map<String, BitmapButton> bitmapImages;
    /**
     * True while a drag, scale or rotate gesture that the panel did not handle is being forwarded
     * to the document; an UP clears it.
     */
    boolean interactingWithComponent = false;
    private OverContext context;
    private FreeFontsPanel freeFontsPanel;
    private float width;
    private final int gapHeight;
    private Control systemFontUnlockPanel;
    private SystemFontsPanel systemFontsPanel;
    private BitmapButton storeButton;

    public OverFontSelector(OverContext context) {
        super(context);
        bitmapImages = new HashMap<>();
        this.context = context;
        getContext().getEventBus().register(this);

        freeFontsPanel = new FreeFontsPanel(context);
        pixelDensity = context.getDisplay().getMillimeterToPixelRatio();
        width = pixelDensity*40;
        gapHeight = Math.round(pixelDensity*1.2f);

        systemFontUnlockPanel = new SystemFontUnlockPanel(context);
        systemFontUnlockPanel.setZ(100);
        systemFontsPanel = new SystemFontsPanel(context);
        addControl(freeFontsPanel);

        OverPaint loadingPaint = context.getGraphicsFactory().createPaint();
        loadingPaint.setColor(OverColor.BLACK);
        loadingPaint.setAlpha(Theme.ALPHA);

        OverPaint fontPaint = context.getGraphicsFactory().createPaint();
        loadingPaint.setColor(OverColor.WHITE);
        loadingPaint.setAlpha(Theme.ALPHA);
        fontPaint.setTextSize(pixelDensity * 4);

        fontPaint.setTypeface(getGraphicsFactory()
                .createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT));

        storeButton = new BitmapButton(getContext());
        OverComponentEvent event = new OverComponentEvent(OverComponentEvent.EventType.STORE);
        event.setOrigin(StoreMenu.NavigationOrigin.FONT);
        storeButton.setEvent(event);
        // Caching stays off until a bitmap arrives; onImageLoaded turns it on.
        storeButton.setUseCache(false);

        // The banner is requested as a width-by-width square, and onImageLoaded finds storeButton
        // for it through bitmapImages.
        getContext().getImageLoader()
                .loadImageRequest(Theme.STORE_BANNER_URI, this, Math.round(width), Math.round(width));
        bitmapImages.put(Theme.STORE_BANNER_URI, storeButton);
        storeButton.setCenter(true);

        Collections.reverse(getControls()); //reverse so that last added controls are at bottom of stack
    }

    @Override
    public void update(long timeDelta) {
        super.update(timeDelta);
        // timeDelta/300f is the step passed to ScreenUtils.transition, so a 30 ms frame passes
        // 0.1.
        transition = ScreenUtils.transition(isHidden(), timeDelta / 300f, transition);
        configurePremiumPanels();
        configureUnlockBanner();
    }

    private void configurePremiumPanels() {
        // Nothing is built until billing is initialized; after a build, premiumFontsLoaded stays
        // true until a purchase clears it.
        if (isBillingInitialized && !premiumFontsLoaded) {
            // Controls are cleared and re-added top to bottom, each at the running offset. A 400
            // px store button with a 12 px gap puts the next control at 412.
            clearControls();

            float offset = 0;
            if (isBillingInitialized) {

                    //add a button for opening the store
                    storeButton.setSize(new Size(width, width));
                    storeButton.setPosition(0, offset);
                    addControl(storeButton);
                    offset += storeButton.computeSize().getHeight() + gapHeight;

                    // then add any purchased fonts
                    if (!getContext().getFontManager().getFontPacks().isEmpty()) {
                        List<FontPack> purchased = getContext().getFontManager().getFontPacks();
                        // Packs are walked in reversed order, and only packs that are free or
                        // owned get a panel.
                        Collections.reverse(purchased);
                        for (FontPack pack : purchased) {
                            if (alreadyPurchasedPack(pack)) {
                                PurchasedPremiumFontsPanel purchasedPanel = new PurchasedPremiumFontsPanel(context, pack);
                                purchasedPanel.setPosition(0, offset);
                                addControl(purchasedPanel);
                                offset += purchasedPanel.computeSize().getHeight() + gapHeight;
                            }
                        }
                    }
            }
            // then add the free fonts
            freeFontsPanel.setPosition(0, offset);
            addControl(freeFontsPanel);
            offset += freeFontsPanel.computeSize().getHeight() + gapHeight;



            // finally unlock core fonts banner and system fonts
            if (!inventory.hasPurchase("com.rallera.over.fontpack.more")
                    && !ownsItemInBundle("com.rallera.over.fontpack.more")) {
                unlockBannerOffset = offset;
                systemFontsPanel.setPosition(0, offset);
                addControl(systemFontUnlockPanel);
                offset += systemFontUnlockPanel.computeSize().getHeight();
            } else {
                removeControl(systemFontUnlockPanel);
                systemFontsPanel.unlockFonts();
            }

            systemFontsPanel.setPosition(0, offset);
            addControl(systemFontsPanel);

            premiumFontsLoaded = true;
            // Shifts all controls up by two thirds of the store button height, which is -266.7 px
            // for a 400 px button.
            adjustControls(-storeButton.computeSize().getHeight() / 3 * 2); //adjust slightly
            // The scroll limit is the top of the system fonts panel, not the end of its list.
            setMaximumScrollAmount(offset);

        }
    }

    /**
     * Free packs always count; any other pack needs an inventory that holds its SKU or a purchased
     * bundle that lists it.
     */
    public boolean alreadyPurchasedPack(StorePack p) {
        boolean z = p.isFree() || inventory != null && (inventory.hasPurchase(p.getSku()) || ownsItemInBundle(p.getSku()));
        return z;
    }

    /**
     * Returns true at the first purchased bundle whose entries contain the SKU, and skips null
     * bundles. It reads inventory without a null check, so it is reached only after billing has
     * supplied one.
     */
    public boolean ownsItemInBundle(String sku) {
        boolean z = false;
        for (BundleEntry b : getContext().getFontManager().getStoreContent().getBundles()) {
            if (b != null && inventory.hasPurchase(b.getSku()) && b.getEntries().contains(sku)) {
                z = true;
                break;
            }
        }
        return z;
    }

    @Subscribe
    public void onBillingInitialized(BillingInitializedEvent e) {
        isBillingInitialized = true;
        this.inventory = e.getInventroy();
    }

    /**
     * The rebuild happens only if billing was already initialized, because configurePremiumPanels
     * checks that flag as well.
     */
    @Subscribe
    public void notifyBillingSuccessful(BillingSuccessEvent event) {
        this.inventory = event.getInventory();
        premiumFontsLoaded = false; // reload
    }



    private void configureUnlockBanner() {
        // Once the content has scrolled to within 2 mm of the banner, the banner is pinned 2 mm
        // below the visible top; otherwise it goes back to its place in the column. With a banner
        // offset of 800 px and 2 mm = 20 px, pinning starts at a scroll of 780 px.
        if (-getScrollAmount() >= unlockBannerOffset - (pixelDensity * 2)) {
            systemFontUnlockPanel.setPosition(0, -contentsPanel.getY() + (pixelDensity * 2), 1);
        } else {
            systemFontUnlockPanel.setPosition(0, unlockBannerOffset, 0);
        }
    }

    @Override
    public Size computeSize() {
        return new Size(width, getCanvasHeight());
    }

    @Override
    public void draw(OverCanvas canvas) {

        // At transition 0 nothing is drawn; otherwise the panel slides in from the left, and at
        // 0.5 it is shifted left by half its width.
        if (transition != 0) {
            canvas.translate(-computeSize().getWidth()*(1-transition), 0);
            super.draw(canvas);
        }
        recalculateScrollHeight();

    }

    @Override
    public boolean onTouchEvent(OverTouchEvent event) {
        boolean handled = false;
        // Events are taken only while the panel is shown or when it is the current control;
        // otherwise false lets them pass on.
        if(!isHidden() || event.getCurrentControl() == this) {
            this.getContext().getLog().debug("EVENT","TOUCHING FONT SELECTOR " + event.getType());
            // During a forwarded gesture every event goes to the document until an UP ends it,
            // except a TAP, which hides the panel.
            if (interactingWithComponent) {
                if (event.getType() == OverTouchEvent.Type.TAP) {
                    hide();
                    handled = true;
                } else {
                    getContext().getDocument().onTouchEvent(event);
                    if (event.getType() == OverTouchEvent.Type.UP) {
                        interactingWithComponent = false;
                    }
                    handled = true;
                }
            } else {
                // For events the scroll panel ignores, a TAP hides the panel, and a move, scale or
                // rotate starts forwarding to the document. All of these are reported as handled.
                if (!super.onTouchEvent(event)) {
                    if (event.getType() == OverTouchEvent.Type.TAP) {
                        hide();
                    } else if (event.getType() == OverTouchEvent.Type.MOVE ||
                            event.getType() == OverTouchEvent.Type.SCALE ||
                            event.getType() == OverTouchEvent.Type.ROTATE) {
                        getContext().getDocument().onTouchEvent(event);
                        interactingWithComponent = true;
                    }
                }
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onImageLoaded(String uri, OverBitmap loadedBitmap) {
        if (bitmapImages.get(uri) != null) {
            bitmapImages.get(uri).setBitmap(loadedBitmap);
            bitmapImages.get(uri).setUseCache(true);
        }

    }
}
