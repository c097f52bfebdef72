/*
 * Lists the fonts of one purchased font pack as a column of buttons, styled as each font loads.
 * The constructor asks the font manager to load the pack's fonts, stacks one button per font
 * lineSpacing apart and requests each load. Each update configures newly loaded fonts and lets the
 * font manager continue its slow lazy loading. Draw fills the background before the buttons.
 */
package com.rallera.share.ui.controls.fonts;

import com.rallera.share.application.OverContext;
import com.rallera.share.events.DocumentEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.resources.OverFontResource;
import com.rallera.share.resources.store.FontPack;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.controls.Button;

import java.util.List;

public class PurchasedPremiumFontsPanel extends FontPanel {

    /**
     * Column height, one lineSpacing per font in the pack; an empty pack gives 0.
     */
    private float height;

    public PurchasedPremiumFontsPanel(OverContext context, FontPack pack) {
        super(context);
        float offset = 0;

        List<OverFontResource> fonts = getContext().getFontManager().loadFontsForPremiumPack(pack);

        for (OverFontResource font : fonts) {
            Button button = new Button(context);
            button.setUseCache(true);
            button.setPosition(0, offset);
            offset += lineSpacing;
            button.setSize(new Size(width, lineSpacing));
            // The text offset is 2 mm, which is 20 px at 10 px/mm, and it is set here at
            // construction rather than in setupButton.
            button.setTextOffset(pixelDensity * 2, 0);
            buttonFontMap.put(font, button);

            addControl(button);
            getContext().getFontManager().requestLoad(font, false);
        }

        height = offset;
    }

    @Override
    public Size computeSize() {
        return new Size(width, height);
    }

    @Override
    public void update(final long timeDelta) {
        super.update(timeDelta);
        transition = ScreenUtils.transition(isHidden(), timeDelta / 300f, transition);
        lazyLoadFonts();
    }

    private void lazyLoadFonts() {
        OverFontResource font;
        Button button;
        for (OverFontResource key : buttonFontMap.keySet()) {
            font = key;
            button = buttonFontMap.get(font);
            // A still-null paint means the button is not yet configured; setupButton assigns one,
            // so each font is styled once.
            if (font.isLoaded() && button.getPaint() == null) {
                setupButton(font, button);
            }

        }
        // Runs on every update, whether or not any font was configured in this pass.
        getContext().getFontManager().doLazySlowLoading();
    }

    public void setupButton(OverFontResource font, Button button) {
        OverPaint fontPaint = getContext().getGraphicsFactory().createPaint();
        fontPaint.setColor(OverColor.WHITE);
        fontPaint.setTextSize(pixelDensity*4);
        fontPaint.setTypeface(font.getTypeface());
        fontPaint.setAntiAlias(true);

        DocumentEvent event = new DocumentEvent(DocumentEvent.EventType.FONT);
        event.setFont(font);
        button.setEvent(event);
        button.setPaint(fontPaint);
        button.setText(font.getName());
    }

    @Override
    public void draw(OverCanvas canvas) {
        canvas.drawRect(getX(), getY(), computeSize().getWidth() + getX(),
                computeSize().getHeight() + getY(), paint);
        super.draw(canvas);
    }

}
