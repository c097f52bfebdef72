/*
 * A green banner offering to unlock the system fonts. Draw centres a label on a 40 mm by 7 mm
 * rectangle at the control's position. A tap within that width posts a PURCHASE_FONT component
 * event and a billing event for the "more" font pack on the event bus.
 */
package com.rallera.share.ui.controls.fonts;

import com.rallera.share.application.OverContext;
import com.rallera.share.events.BillingEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverRect;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

public class SystemFontUnlockPanel extends Control {

    /**
     * Text size in millimetres: 1.8 mm is 18 px at 10 px/mm.
     */
    private static final float FONT_SCALE = 1.8f;

    private float width = pixelDensity*40;
    private OverPaint buttonContainerPaint = getGraphicsFactory().createPaint();
    private String unlockText;
    private float bannerHeight;
    private OverPaint buttonTextPaint;

    public SystemFontUnlockPanel(OverContext context) {
        super(context);
        buttonContainerPaint.setAntiAlias(true);

        unlockText = context.getLabels().getString("fonts.unlock");
        // 7 mm is 70 px at 10 px/mm; it is also the height computeSize reports.
        bannerHeight = pixelDensity*7;

        buttonContainerPaint.setColor(OverColor.GREEN);
        buttonContainerPaint.setAlpha(230);
        buttonContainerPaint.setStyle(OverPaint.Style.FILL);

        buttonTextPaint = getGraphicsFactory().createPaint();
        buttonTextPaint.setAntiAlias(true);
        buttonTextPaint.setTextSize(FONT_SCALE* pixelDensity);
        buttonTextPaint.setColor(OverColor.WHITE);
        buttonTextPaint.setTypeface(getGraphicsFactory()
                .createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT));
    }

    @Override
    public Size computeSize() {
        return new Size(getCanvasWidth(), bannerHeight);
    }

    @Override
    public void draw(OverCanvas canvas) {
        // Save and translate let the banner draw in local coordinates, and restore undoes this
        // before the base draw.
        canvas.save();
        canvas.translate(getX(), getY());
        canvas.drawRect(0, 0, width, bannerHeight, buttonContainerPaint);

        //draw button text

        OverRect unlockTextRect = new OverRect();
        buttonTextPaint.getTextBounds(unlockText, 0, unlockText.length(), unlockTextRect);
        // Centres the text with x = (width - text width) / 2 and baseline y = (bannerHeight + text
        // height) / 2. A 400 px banner and 200 px of text give x 100, and a 70 px banner and 18 px
        // text give y 44.
        canvas.drawText(unlockText,
                (width - unlockTextRect.getWidth()) / 2,
                (bannerHeight + unlockTextRect.getHeight()) / 2,
                buttonTextPaint);
        canvas.restore();

        super.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(OverTouchEvent event) {
        switch(event.getType()) {
            case TAP:
                // Only taps with x below width post the purchase events.
                if(event.getX() < width) {
                    getEventBus().post(new OverComponentEvent(OverComponentEvent.EventType.PURCHASE_FONT));
                    getEventBus().post(new BillingEvent("com.rallera.over.fontpack.more"));
                }
                break;

        }
        // Every touch is reported as handled, so none passes beneath the banner.
        return true;
    }

    @Override
    public boolean onKeyboardEvent(OverKeyboardEvent event) {
        return false;
    }
}
