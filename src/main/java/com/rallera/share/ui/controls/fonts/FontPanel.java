/*
 * Base for the font list panels: it prepares a translucent black background paint and sizes
 * everything from the display's millimetre-to-pixel ratio, while subclasses fill buttonFontMap
 * with one button per font and stack them lineSpacing apart.
 */
package com.rallera.share.ui.controls.fonts;

import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.resources.OverFontResource;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.controls.Panel;
import com.rallera.share.ui.events.OverKeyboardEvent;

import java.util.HashMap;

public class FontPanel extends Panel {

    protected final OverPaint paint;
    protected final float width;
    protected final float lineSpacing;

    /**
     * Maps each font to the button that shows it; subclasses read it on each update to style
     * buttons whose font has finished loading.
     */
    protected final HashMap<OverFontResource, Button> buttonFontMap;

    public FontPanel(OverContext context) {
        super(context);
        paint = context.getGraphicsFactory().createPaint();
        paint.setColor(OverColor.BLACK);
        paint.setAlpha(Theme.ALPHA_LIGHT);
        pixelDensity = context.getDisplay().getMillimeterToPixelRatio();
        // With a ratio of 10 px/mm, width is 400 px and lineSpacing 120 px.
        width = pixelDensity*40;
        lineSpacing = pixelDensity*12;
        buttonFontMap = new HashMap<>();
    }

    @Override
    public boolean onKeyboardEvent(OverKeyboardEvent event) {

        return false;
    }

}
