/*
 * Shows a side panel listing the art packs the user owns: free packs, packs bought directly, and
 * packs included in a bought bundle. Each pack's button is built once and cached by pack name.
 * Packs with a menu image get a bitmap button whose image arrives later through onImageLoaded,
 * matched by URI; other packs get a text button. Billing events supply the inventory and trigger
 * rebuilds, and draw builds the list whenever the panel has no controls. Clicking a pack posts
 * SET_ARTWORK with its first entry, while a tap no child consumes hides the panel; transition
 * slides the panel in from the left.
 */
package com.rallera.share.ui.controls.menu;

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
import com.rallera.share.resources.store.ArtworkEntry;
import com.rallera.share.resources.store.BundleEntry;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.BitmapButton;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.controls.LazyImageReceiver;
import com.rallera.share.ui.controls.ScrollablePanel;
import com.rallera.share.ui.controls.store.StoreMenu;
import com.rallera.share.ui.events.BillingInitializedEvent;
import com.rallera.share.ui.events.BillingSuccessEvent;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverTouchEvent;
import com.rallera.share.ui.screens.OverMainScreen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverArtworkSelector extends ScrollablePanel implements LazyImageReceiver {

    /**
     * Maps each requested image URI to the button waiting for it, covering both the store banner
     * and pack menu images. Requesting the same URI again replaces the earlier button.
     */
    private Map<String, BitmapButton> bitmapImages = new HashMap<String, BitmapButton>();
    /**
     * Keyed by pack name, so packs sharing a name share one button.
     */
    private Map<String, Button> cachedPackButtons = new HashMap<String, Button>();
    private float offset;
    private boolean billingInitialized;
    private Inventory inventory;
    private float width;
    private float gapHeight;
    private float bitmapButtonHeight;
    private float transition;
    private final OverPaint buttonPaint;
    private float buttonHeight;
    private BitmapButton storeButton;

    public OverArtworkSelector(OverContext context) {
        super(context);

        this.pixelDensity = context.getDisplay()
                .getMillimeterToPixelRatio();
        // Panel width of 40 mm, rounded; the store button is a square of this side.
        this.width = (int) Math.round((40 * pixelDensity));
        gapHeight = Math.round(1.2f * pixelDensity);
        bitmapButtonHeight = Math.round(20f * pixelDensity);
        buttonHeight = Math.round(12f * pixelDensity);

        OverTypeface fontBold = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT);
        buttonPaint = getGraphicsFactory().createPaint();
        buttonPaint.setTypeface(fontBold);
        buttonPaint.setTextSize(pixelDensity * 3f);
        buttonPaint.setColor(OverColor.WHITE);

        getContext().getEventBus().register(this);

        storeButton = new BitmapButton(getContext());

        OverComponentEvent event = new OverComponentEvent(OverComponentEvent.EventType.STORE);
        event.setOrigin(StoreMenu.NavigationOrigin.ART);
        storeButton.setEvent(event);
        storeButton.setUseCache(false);
        // The banner is requested at width by width pixels. It reaches the button through
        // onImageLoaded, using the map entry added next.
        getContext().getImageLoader().loadImageRequest(Theme.STORE_BANNER_URI, this, Math.round(width), Math.round(width));
        bitmapImages.put(Theme.STORE_BANNER_URI, storeButton);
        storeButton.setCenter(true);
    }

    public void show() {
        super.show();
    }

    @Subscribe
    public void onBillingInitialized(BillingInitializedEvent e) {
        // From now on, loadPurchasedPacks places the store button at the top.
        billingInitialized = true;

        inventory = e.getInventroy();

        List<ArtPack> artPacks = getContext().getFontManager()
                .getStoreContent()
                .getArtPacks();
        // cache the buttons of all packs that are already owned
        for (ArtPack pack : artPacks) {
            // Only owned packs get buttons now; the rest are built later by addStoreItems if they
            // become owned.
            if (alreadyPurchasedPack(pack)) {
                cachePackButton(pack);
            }

        }
    }

    public boolean alreadyPurchasedPack(ArtPack p) {
        // a pack is free - already purchased
        if (p.isFree()) {
            return true;
        }

        // no inventory, nothing purchased
        if (inventory == null) {
            return false;
        }

        // we already purchased the pack
        if (inventory.hasPurchase(p.getSku())) {
            return true;
        }

        for (BundleEntry b : getContext().getFontManager()
                .getStoreContent()
                .getBundles()) {
            // we're part of a bundle that we've already purchased
            if ((b != null) && inventory.hasPurchase(b.getSku()) && b.getEntries()
                    .contains(p.getSku())) {
                return true;
            }
        }

        // we didn't purchase the pack
        return false;
    }

    /**
     * Builds and caches one pack's button. At click time the pack needs at least one entry, and
     * its first entry must be an ArtworkEntry for the cast. Both branches clear the flip arrow
     * before posting.
     */
    public Button cachePackButton(final ArtPack pack) {
        Button button;

        if (pack.getMenuImage() != null) {
            button = new BitmapButton(getContext()) {
                public void onClick() {
                    ((OverMainScreen) getContext().getCurrentScreen()).setFlipArrow(false);

                    OverComponentEvent event = new OverComponentEvent(OverComponentEvent.EventType.SET_ARTWORK);
                    event.setArtwork((ArtworkEntry) pack.getEntries()
                            .get(0));

                    getEventBus().post(event);
                }
            };

            ((BitmapButton) button).setUseCache(false);
            // Pack images are requested at 40 by 20 mm.
            getContext().getImageLoader()
                    .loadImageRequest("assets://images/" + pack.getMenuImage(), this, Math.round(width), Math.round(bitmapButtonHeight));
            bitmapImages.put("assets://images/" + pack.getMenuImage(), (BitmapButton) button);
            ((BitmapButton) button).setPadding(Math.round(2 * pixelDensity), Math.round(2 * pixelDensity));
            button.setCenter(true);
            button.setSize(new Size(width, bitmapButtonHeight));
        } else {
            button = new Button(getContext()) {
                public void onClick() {
                    ((OverMainScreen) getContext().getCurrentScreen()).setFlipArrow(false);

                    OverComponentEvent event = new OverComponentEvent(OverComponentEvent.EventType.SET_ARTWORK);
                    event.setArtwork((ArtworkEntry) pack.getEntries()
                            .get(0));
                    getEventBus().post(event);
                }
            };

            String name = pack.getName();

            // The store's localized title, when the inventory has details, replaces the pack name
            // as the text. A button cached before details arrive keeps the pack name, since later
            // lookups reuse it.
            if (inventory != null && inventory.hasDetails(pack.getSku())) {
                name = inventory.getSkuDetails(pack.getSku())
                        .getTitle();
            }

            button.setPaint(buttonPaint);
            button.setText(name);
            button.setTextOffset(pixelDensity * 2f, 0);
            button.setSize(new Size(width, buttonHeight));
        }

        // Both button kinds get a fill in the pack's colour at the theme alpha.
        OverPaint packFillPaint = getGraphicsFactory().createPaint();
        packFillPaint.setStyle(OverPaint.Style.FILL);
        packFillPaint.setColor(pack.getColor());
        packFillPaint.setAlpha(Theme.ALPHA);
        button.setFillPaint(packFillPaint);

        cachedPackButtons.put(pack.getName(), button);

        return button;
    }

    public void loadPurchasedPacks() {
        // With no canvas height yet, the layout cannot be centred, so only the scroll range is
        // refreshed.
        if (getCanvasHeight() == 0) {
            recalculateScrollHeight();
            return;
        }

        clearControls();

        ((OverMainScreen) getContext().getCurrentScreen()).setFlipArrow(true);

        List<ArtPack> artPacks = getContext().getFontManager()
                .getStoreContent()
                .getArtPacks();

        List<ArtPackGroup> artPackGroups = getContext().getFontManager()
                .getStoreContent()
                .getArtPackGroups();


        offset = 0;
        // Centres the list when the estimate fits. The estimate counts every top-level pack, owned
        // or not, at text-button height, and leaves out group packs. For example, height 1000, 10
        // packs, buttonHeight 60, gap 6 and width 200 give 500 − 300 − 30 − 100 = 70.
        if (artPacks.size() * buttonHeight + artPacks.size() * gapHeight < getCanvasHeight()) {
            offset = getCanvasHeight() / 2 - ((artPacks.size() * buttonHeight) / 2f) - ((artPacks.size() * gapHeight) / 2f) - (width / 2f);
        }

        // The store button appears only once billing has started, and takes a square row of width
        // plus a gap.
        if (billingInitialized) {
            storeButton.setPosition(0, offset);
            offset += width + gapHeight;
            storeButton.setSize(new Size(width, width));
            addControl(storeButton);
        }

        // Top-level packs come first, then each group's packs in order, all sharing the running
        // offset.
        addStoreItems(artPacks);

        for (ArtPackGroup group : artPackGroups) {
            addStoreItems(group.getArtpacks());
        }

        // Restarting transition at 0 makes the panel slide in again after each rebuild.
        transition = 0;

        recalculateScrollHeight();
        if (billingInitialized && getCanvasHeight() != 0) {
            // shift the controls up by two thirds of the store button height
            float amount = -(storeButton.computeSize().getHeight() / 3f) * 2f;
            adjustControls(amount);

        }
    }

    /**
     * Appends owned packs below the current offset field, which the caller must set first and
     * which is advanced per button.
     */
    public void addStoreItems(List<ArtPack> artPacks) {
        for (ArtPack pack : artPacks) {
            if (!alreadyPurchasedPack(pack)) {
                continue;
            }

            Button button;

            if (cachedPackButtons.containsKey(pack.getName())) {
                button = cachedPackButtons.get(pack.getName());
            } else {
                button = cachePackButton(pack);
            }

            // Bitmap buttons take 20 mm rows and text buttons 12 mm rows, each followed by a 1.2
            // mm gap.
            if (button instanceof BitmapButton) {
                button.setPosition(0, offset);
                offset += bitmapButtonHeight + gapHeight;
            } else {
                button.setPosition(0, offset);
                offset += buttonHeight + gapHeight;
            }

            addControl(button);
        }
    }

    @Override
    public void update(long timeDelta) {
        super.update(timeDelta);

        transition = ScreenUtils.transition(isHidden(), timeDelta / 300f, transition);
    }

    public Size computeSize() {
        return new Size(width, getCanvasHeight());
    }

    @Override
    public void draw(OverCanvas canvas) {
        if (canvas.getHeight() == 0) {
            return;
        }

        // If nothing is owned and billing has not started, controls stay empty, so this rebuild
        // runs on every draw.
        if (getControls().isEmpty()) {
            loadPurchasedPacks();
        }

        if (transition == 0) {
            return;
        }

        // Slides in from the left. At transition 0.25 and width 200, the panel is drawn 150 px to
        // the left.
        canvas.translate((1 - transition) * -computeSize().getWidth(), 0);

        super.draw(canvas);
    }

    public boolean onTouchEvent(OverTouchEvent event) {
        if (isHidden() && event.getCurrentControl() != this) {
            return false;
        }

        getContext().getLog().debug("EVENT", "TOUCHING ARTWORK SELECTOR " + event.getType().toString());

        boolean consumed = super.onTouchEvent(event);

        if (!consumed && event.getType() == OverTouchEvent.Type.TAP) {
            hide();
            ((OverMainScreen) getContext().getCurrentScreen()).setFlipArrow(false);
        }

        // Returns true for every touch that is not rejected above, so none pass through to
        // controls behind the panel.
        return true;
    }

    public void onImageLoaded(String uri, OverBitmap loadedBitmap) {
        // Images for URIs that have no waiting button are dropped.
        if (bitmapImages.get(uri) != null) {
            bitmapImages.get(uri)
                    .setBitmap(loadedBitmap);
        }
    }

    @Subscribe
    public void notifyBillingSuccessful(BillingSuccessEvent event) {
        // A purchase rebuilds the list so newly owned packs appear.
        loadPurchasedPacks();
    }

}
