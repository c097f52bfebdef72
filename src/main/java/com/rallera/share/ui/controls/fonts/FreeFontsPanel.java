/*
 * Lists the font manager's custom fonts as a column of buttons and styles each button only after
 * its font has loaded. The constructor stacks the buttons lineSpacing apart and requests a load
 * for every font. Each update then scans the map and gives each loaded font's button a paint,
 * label and FONT document event. Draw fills the panel background before drawing its buttons.
 */
package com.rallera.share.ui.controls.fonts;

import com.rallera.share.application.OverContext;
import com.rallera.share.events.DocumentEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.resources.OverFontResource;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.controls.Button;

public class FreeFontsPanel extends FontPanel {

    /**
     * Total stacked height, one lineSpacing per custom font: three fonts at 120 px give 360 px,
     * and no fonts give 0.
     */
    private float height;

    public FreeFontsPanel(OverContext context) {
        super(context);
        float offset = 0;

        for (OverFontResource font : getContext().getFontManager().getCustomFonts()) {
            Button button = new Button(context);
            button.setUseCache(true);
            button.setPosition(0, offset);
            offset += lineSpacing;
            button.setSize(new Size(width, lineSpacing));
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
            // A null paint marks a button that is not yet set up; setupButton assigns one, so each
            // font is configured once, on the first update after it loads.
            if (font.isLoaded() && button.getPaint() == null) {
                setupButton(font, button);
            }

        }
    }

    public void setupButton(OverFontResource font, Button button) {
        OverPaint fontPaint = getContext().getGraphicsFactory().createPaint();
        fontPaint.setColor(OverColor.WHITE);
        // Text size is 4 mm in pixels, which is 40 px at 10 px/mm.
        fontPaint.setTextSize(pixelDensity*4);
        fontPaint.setTypeface(font.getTypeface());
        fontPaint.setAntiAlias(true);

        DocumentEvent event = new DocumentEvent(DocumentEvent.EventType.FONT);
        event.setFont(font);
        // The label is inset 2 mm from the button's left edge.
        button.setTextOffset(pixelDensity * 2, 0);
        button.setEvent(event);
        button.setPaint(fontPaint);
        button.setText(font.getName());
    }

    @Override
    public void draw(OverCanvas canvas) {
        canvas.drawRect(getX(), getY(), computeSize().getWidth(),
                computeSize().getHeight() + getY(), paint);
        super.draw(canvas);
    }
}
