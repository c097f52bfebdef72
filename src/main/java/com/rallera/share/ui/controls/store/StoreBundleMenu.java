/*
 * Side panel that slides in from the left to show a bundle's banner image, with a
 * BundlePurchaseBanner pinned near the bottom of the screen. show() starts an asynchronous image
 * load and fills the banner from the inventory. The inventory arrives through the event bus in a
 * BillingInitializedEvent, so show needs that event to have come first. The menu hides itself and
 * posts a STORE event to return to the store in two cases: a tap to the right of the panel, or a
 * successful purchase while it is visible.
 */
package com.rallera.share.ui.controls.store;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.billing.Inventory;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.resources.store.BundleEntry;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.Image;
import com.rallera.share.ui.controls.LazyImageReceiver;
import com.rallera.share.ui.controls.ScrollablePanel;
import com.rallera.share.ui.events.BillingInitializedEvent;
import com.rallera.share.ui.events.BillingSuccessEvent;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverTouchEvent;
import com.rallera.share.ui.screens.OverMainScreen;

/**
 * A menu to show bundle in the store
 */
public class StoreBundleMenu extends ScrollablePanel implements
        LazyImageReceiver {

    private BundleEntry bundle;

    private boolean billingInitialized = false;
    private BundlePurchaseBanner categoryBundleBanner;

    private Inventory inventory;
    private Image image;
    private StoreMenu.NavigationOrigin origin;
    /**
     * Animation progress driven by update. At 1 the panel sits in place, smaller values shift it
     * left by (1 - transition) of its width, and at 0 nothing is drawn.
     */
    private float transition;
    /**
     * The width of the menu
     */
    private float width = (Math.round(pixelDensity * 40));
    /**
     * Banner content height of 12 mm; the banner adds 2 mm to it.
     */
    private final int buttonHeight = Math.round(pixelDensity * 12);
    private OverPaint paint;

    /**
     * Creates a new store bundle menu.
     * 
     * @param context
     *            The context for this stage
     */
    public StoreBundleMenu(OverContext context) {
        super(context);
        paint = context.getGraphicsFactory().createPaint();
        // pixelDensity is set again from the display's mm-to-pixel ratio. width was already
        // computed by its field initializer, which used the value present before this line.
        pixelDensity = context.getDisplay().getMillimeterToPixelRatio();
        categoryBundleBanner = new BundlePurchaseBanner(getContext(), width, buttonHeight + pixelDensity * 2);
        // Purchase mode makes a tap on the banner buy the bundle instead of reopening this menu.
        categoryBundleBanner.setPurchase(true);
        // Registering is what lets the @Subscribe methods below receive billing events.
        getContext().getEventBus().register(this);
    }

    @Override
    public Size computeSize() {
        return new Size(width, getCanvasHeight());
    }

    public void show(BundleEntry bundle, Size size, StoreMenu.NavigationOrigin origin) {
        super.show();
        this.origin = origin;
        this.bundle = bundle;
        // The image is requested at the menu width and the given height; onImageLoaded adds it
        // when it arrives.
        getContext().getImageLoader().loadImageRequest("assets://images/" + bundle.getBannerImage(), this,
                Math.round(width), Math.round(size.getHeight()));
        ((OverMainScreen) getContext().getCurrentScreen()).setFlipArrow(true);

        // packMenu false makes the banner show the store title and price; this needs inventory
        // from the billing event.
        categoryBundleBanner.setBundleDetails(bundle, inventory.getSkuDetails(bundle.getSku()), false);
        // Adding -contentsPanel.getY() cancels the scroll offset, so the banner stays 15 mm above
        // the bottom of the screen. With a canvas 1000 high, a banner 140 high, 1 mm = 10 px and
        // contents scrolled to y = -200, the banner's y is 200 + 1000 - 140 - 150 = 910.
        categoryBundleBanner.setPosition(0,
                -contentsPanel.getY() + getCanvasHeight() -categoryBundleBanner.computeSize().getHeight() - pixelDensity * 15,
                1);
        addControl(categoryBundleBanner);
    }

    @Override
    public void update(long timeDelta) {
        super.update(timeDelta);
        // Advances toward the hidden or shown state by a step of timeDelta / 300.
        this.transition = ScreenUtils.transition(isHidden(), timeDelta / 300.0f, transition);
        // The banner is repositioned every frame so it follows scrolling.
        categoryBundleBanner.setPosition(0,
                -contentsPanel.getY() + getCanvasHeight() -categoryBundleBanner.computeSize().getHeight() - pixelDensity * 15,
                1);
    }

    @Override
    public void draw(OverCanvas canvas) {
        if (transition != 0.0f) {
            canvas.translate((1 - transition) * -computeSize().getWidth(), 0);
            paint.setColor(OverColor.BLACK);
            paint.setAlpha((int) (Theme.ALPHA_LIGHT * transition));
            canvas.drawRect(0, 0, computeSize().getWidth(),
                    computeSize().getHeight(), paint);

            if(image!= null) {
                this.image.setPosition(0, 0);
            }

            super.draw(canvas);
        }
    }

    @Override
    public void hide() {
        // Removes the banner and the image; show adds the banner again and reloads the image.
        clearControls();
        image = null;
        this.bundle = null;
        super.hide();
    }

    @Override
    public boolean onTouchEvent(OverTouchEvent event) {

        // Touches are handled while the menu is visible, or while it is the current control during
        // hiding. Every handled event is consumed.
        if (!isHidden() || event.getCurrentControl() == this) {
            getContext().getLog().debug("EVENT", "TOUCHING BUNDLE MENU " + event.getType().toString());
            if (!super.onTouchEvent(event)) {
                if (event.getType() == OverTouchEvent.Type.TAP
                        && event.getX() > computeSize().getWidth()) {
                    hide();
                    ((OverMainScreen) getContext().getCurrentScreen()).setFlipArrow(false);
                    OverComponentEvent storeEvent = new OverComponentEvent(OverComponentEvent.EventType.STORE);
                    storeEvent.setOrigin(origin);
                    getEventBus().post(storeEvent);
                }
            }

            return true;
        } else {
            // Returning false lets controls under a hidden menu receive the touch.
            return false;
        }

    }

    @Subscribe
    public void onBillingInitialized(BillingInitializedEvent e) {
        billingInitialized = true;
        inventory = e.getInventroy();
    }

    @Override
    public void onImageLoaded(String uri, OverBitmap loadedBitmap) {
        this.image = new Image(this.getContext(), loadedBitmap);
        this.image.setWidth(width);
        addControl(image);
        // The scroll height is recalculated so the newly added image can be scrolled.
        recalculateScrollHeight();
    }

    @Subscribe
    public void notifyBillingSuccessful(BillingSuccessEvent event) {
        // Only a visible menu reacts: after a successful purchase it closes and sends the user
        // back to the store.
        if(!isHidden()){
            hide();
            ((OverMainScreen) getContext().getCurrentScreen()).setFlipArrow(false);
            getEventBus().post(
                    new OverComponentEvent(
                            OverComponentEvent.EventType.STORE));
        }

    }


}
