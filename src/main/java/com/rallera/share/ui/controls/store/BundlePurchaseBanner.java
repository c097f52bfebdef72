/*
 * Draws one bundle offer as a filled, translucent rectangle with a header and a right-aligned
 * price on one baseline and a description line below them. setBundleDetails must run before the
 * first draw or tap, because draw measures header and description and onTouchEvent reads
 * bundleEntry. A tap does one of two things. If the bundle has a non-blank banner image and
 * purchase mode is off, it posts a STORE_BUNDLE component event that opens the bundle view.
 * Otherwise it posts a BillingEvent for the bundle's sku. The size is fixed by the constructor.
 */
package com.rallera.share.ui.controls.store;

import com.rallera.share.application.OverContext;
import com.rallera.share.billing.SkuDetails;
import com.rallera.share.events.BillingEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverRect;
import com.rallera.share.resources.store.BundleEntry;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.Panel;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

public class BundlePurchaseBanner extends Panel {

    /**
     * All text paints use this multiple of pixelDensity as their size; with pixelDensity 10 the
     * text size is 25.
     */
    private static final float FONT_SCALE = 2.5f;
    private StoreMenu.NavigationOrigin origin;

    private BundleEntry bundleEntry;

    private String description;

    private String header;
    private String price = "";

    private OverRect headerRect =new OverRect();
    private OverRect priceRect =new OverRect();
    private OverRect descriptionRect =new OverRect();
    private OverRect descriptionRect2 = new OverRect();

    /**
     * When true, a tap always goes to billing instead of opening the bundle view; StoreBundleMenu
     * sets it for the banner it shows.
     */
    boolean purchase = false;

    /**
     * Its colour and alpha are set per bundle in setBundleDetails, so the fill follows the
     * bundle's colour.
     */
    private OverPaint buttonContainerPaint = getGraphicsFactory().createPaint();
    private OverPaint subjectPaint = getGraphicsFactory().createPaint();
    private OverPaint subjectPricePaint = getGraphicsFactory().createPaint();
    private OverPaint descriptionPaint = getGraphicsFactory().createPaint();
    private OverPaint descriptionPaint2 = getGraphicsFactory().createPaint();

    private float bannerHeight, bannerWidth;

    public BundlePurchaseBanner(OverContext context, float width, float height) {
        super(context);
        buttonContainerPaint.setAntiAlias(true);
        subjectPaint.setAntiAlias(true);
        subjectPricePaint.setAntiAlias(true);
        descriptionPaint.setAntiAlias(true);
        descriptionPaint2.setAntiAlias(true);

        this.bannerHeight = height;
        this.bannerWidth = width;
        buttonContainerPaint.setStyle(OverPaint.Style.FILL);
        subjectPaint.setTextSize((pixelDensity * FONT_SCALE));
        subjectPaint.setColor(OverColor.WHITE);
        subjectPricePaint.setTextSize((pixelDensity * FONT_SCALE));
        subjectPricePaint.setColor(OverColor.WHITE);
        subjectPricePaint.setAlpha(Theme.ALPHA_LIGHT);
        descriptionPaint.setTextSize((pixelDensity * FONT_SCALE));
        descriptionPaint.setColor(OverColor.WHITE);
        descriptionPaint.setAlpha(Theme.ALPHA_LIGHT);
        descriptionPaint2.setTextSize((pixelDensity * FONT_SCALE));
        descriptionPaint2.setColor(OverColor.WHITE);
        descriptionPaint2.setAlpha(Theme.ALPHA_LIGHT);

        subjectPaint.setTypeface(getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET,
                Theme.HEAVY_FONT));
        subjectPricePaint.setTypeface(getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET,
                Theme.LIGHT_FONT));
        subjectPricePaint.setAlpha(Theme.ALPHA_LIGHT);
        descriptionPaint.setTypeface(getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET,
                Theme.LIGHT_FONT));

    }

    public void setPurchase(boolean purchase) {
        this.purchase = purchase;
    }

    @Override
    public Size computeSize() {
        return new Size(bannerWidth, bannerHeight);
    }

    @Override
    public void draw(OverCanvas canvas) {
        subjectPaint.getTextBounds(header, 0, header.length(), headerRect);
        descriptionPaint.getTextBounds(description, 0, description.length(), descriptionRect);

        canvas.save();
        canvas.translate(getX(), getY());
        canvas.drawRect(0, 0, bannerWidth, bannerHeight, buttonContainerPaint);
        // Vertical start that centres the stacked text heights in the banner. With a banner 140
        // high, two 20-high lines and a third height of 0, (140 - 20 - 20 - 0) / 2 = 50. drawText
        // treats this y as a baseline.
        float drawStart = (bannerHeight - headerRect.getHeight() - descriptionRect.getHeight() - descriptionRect2.getHeight()) / 2;
        float margin = 2 * pixelDensity;
        // Header and price share the baseline drawStart, each inset 2 mm from its edge.
        canvas.drawText(header, 2 * pixelDensity, drawStart, subjectPaint);
        subjectPricePaint.getTextBounds(price, 0, price.length(), priceRect);
        // The price is measured on every draw and right-aligned: x = width - price width - 2 mm.
        canvas.drawText(price, bannerWidth - (priceRect.getWidth()) - (2 * pixelDensity), drawStart, subjectPricePaint);
        // The description baseline sits one description height plus a 2 mm margin below the header
        // baseline.
        canvas.drawText(description, 2 * pixelDensity, drawStart + descriptionRect.getHeight() + margin, descriptionPaint);
        // Children are drawn inside the translation, so they are placed relative to the banner's
        // corner.
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(OverTouchEvent event) {

        if (event.getType() == OverTouchEvent.Type.TAP) {
            // The bundle view opens only for a bundle with a usable banner image and only outside
            // purchase mode; every other tap goes straight to billing.
            if (bundleEntry.getBannerImage() != null && !bundleEntry.getBannerImage().trim().isEmpty() && !purchase) {
                OverComponentEvent newEvent = new OverComponentEvent(
                        OverComponentEvent.EventType.STORE_BUNDLE);
                newEvent.setBundle(this.bundleEntry);
                newEvent.setOrigin(origin);
                // The event's size takes the banner's width and the full canvas height, which
                // StoreBundleMenu uses as the height when it loads the image.
                newEvent.setSize(new Size(bannerWidth, getCanvasHeight()));
                getEventBus().post(newEvent);
            } else {
                getEventBus().post(new BillingEvent(this.bundleEntry.getSku()));
            }
        }

        // Every touch is consumed, including non-tap types.
        return true;
    }

    public void setOrigin(StoreMenu.NavigationOrigin origin) {
        this.origin = origin;
    }

    /**
     * When the bundle forces sku details, or when this is not the pack menu, the header and price
     * come from the store's SkuDetails, which must be non-null. Otherwise they come from the
     * bundle's own name and label keys. The fill colour is set from the bundle in both cases.
     */
    public void setBundleDetails(BundleEntry bundleEntry, SkuDetails skuDetails, boolean packMenu) {

        this.bundleEntry = bundleEntry;
        if(bundleEntry.isAlwaysRenderSkuDetiails() || !packMenu) {
            this.header = skuDetails.getTitle();
            this.price = skuDetails.getPrice();
            this.description = getContext().getLabels().getString(bundleEntry.getMainDescription());
        } else {
            this.header = bundleEntry.getName();
            this.price = getContext().getLabels().getString(bundleEntry.getPriceDescription());
            this.description = getContext().getLabels().getString(bundleEntry.getPackPromitionDescription());
        }
        buttonContainerPaint.setColor(bundleEntry.getColor());
        // Alpha is set after the colour so the bundle colour gets the theme's translucency.
        buttonContainerPaint.setAlpha(Math.round(Theme.ALPHA));

    }

    @Override
    public boolean onKeyboardEvent(OverKeyboardEvent event) {
        // Keyboard input is not handled here, so it is left for other controls.
        return false;
    }
}
