/*
 * Draws a fixed-size banner for one art pack: a filled rectangle with the pack title on the left
 * and its price on the right, both centred vertically. The title and price are fixed at
 * construction, from the pack's sku details when present and otherwise from the pack name with an
 * empty price. The header is measured once in the constructor, and the price on each draw. Any tap
 * posts a BillingEvent for the pack's sku.
 */
package com.rallera.share.ui.controls.store;

import com.rallera.share.application.OverContext;
import com.rallera.share.events.BillingEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverRect;
import com.rallera.share.resources.store.ArtPack;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.Panel;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

public class PackPurchaseBanner extends Panel {

    private static final float FONT_SCALE = 2.5f;

    private ArtPack pack;

    private String header;
    /**
     * Stays empty when the pack has no sku details, so draw can still measure and draw it.
     */
    private String price = "";

    private OverRect headerRect =new OverRect();
    private OverRect priceRect = new OverRect();

    private OverPaint buttonContainerPaint = getGraphicsFactory().createPaint();
    private OverPaint pricePaint;
    private OverPaint containerPaint;
    private OverPaint buttonTextPaint;


    private float bannerHeight;
    float bannerWidth;

    public PackPurchaseBanner(OverContext context, ArtPack pack, float width, float height) {
        super(context);
        buttonContainerPaint.setAntiAlias(true);
        pricePaint = getGraphicsFactory().createPaint();
        pricePaint.setAntiAlias(true);
        containerPaint = getGraphicsFactory().createPaint();
        containerPaint.setAntiAlias(true);

        // Without sku details there is no store title or price, so the pack name is shown and the
        // price stays empty.
        if(pack.getSkuDetails() == null) {
            this.header = pack.getName();
        } else {
            this.header = pack.getSkuDetails().getTitle();
            this.price = pack.getSkuDetails().getPrice();
        }

        this.pack = pack;

        this.bannerHeight = height;
        this.bannerWidth = width;
        // A black pack colour is replaced with green, so the banner fill is never drawn black.
        buttonContainerPaint.setColor(pack.getColor() == OverColor.BLACK ? OverColor.GREEN : pack.getColor());
        buttonContainerPaint.setAlpha(Theme.ALPHA);
        buttonContainerPaint.setStyle(OverPaint.Style.FILL);
        containerPaint.setColor(OverColor.BLACK);
        containerPaint.setAlpha(Theme.ALPHA);
        containerPaint.setStyle(OverPaint.Style.FILL);

        pricePaint.setTextSize((pixelDensity * FONT_SCALE));
        pricePaint.setColor(OverColor.WHITE);


        buttonTextPaint = getGraphicsFactory().createPaint();
        buttonTextPaint.setAntiAlias(true);
        buttonTextPaint.setTextSize((pixelDensity * FONT_SCALE));
        buttonTextPaint.setColor(OverColor.WHITE);

        buttonTextPaint.setTypeface(getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET,
                Theme.HEAVY_FONT));
        pricePaint.setTypeface(getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET,
                Theme.LIGHT_FONT));


        pricePaint.setAlpha(Theme.ALPHA);

        // The header is measured once here because it never changes after construction.
        buttonTextPaint.getTextBounds(header, 0, header.length(), headerRect);
    }

    @Override
    public Size computeSize() {
        return new Size(bannerWidth, bannerHeight);
    }

    @Override
    public void draw(OverCanvas canvas) {
        canvas.save();
        canvas.translate(getX(), getY());
        canvas.drawRect(0, 0, bannerWidth, bannerHeight, buttonContainerPaint);

        // A baseline at (height + text height) / 2 centres the text. With a banner 120 high and
        // text 20 high, the baseline is at 70 and the text top at 50, leaving 50 above and below.
        canvas.drawText(header, 2 * pixelDensity, (bannerHeight + headerRect.getHeight())/2,
                buttonTextPaint);
        // The price is measured with the paint it is drawn with.
        pricePaint.getTextBounds(price, 0, price.length(), priceRect);
        // The price is right-aligned 2 mm from the edge and centred with its own height, so it can
        // sit on a different baseline from the header.
        canvas.drawText(price, bannerWidth - (priceRect.getWidth()) - (2 * pixelDensity), (bannerHeight + priceRect.getHeight())/2,
                pricePaint);

        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(OverTouchEvent event) {

        if (event.getType() == OverTouchEvent.Type.TAP) {
            // A pack banner has no detail view; every tap goes straight to billing, and all
            // touches are consumed.
            getEventBus().post(new BillingEvent(this.pack.getSku()));
        }

        return true;
    }

    @Override
    public boolean onKeyboardEvent(OverKeyboardEvent event) {
        return false;
    }

}
