/*
 * Lists the device's system fonts as buttons that start disabled and grey. The constructor builds
 * every button at once with its paint, label and FONT event, stacked lineSpacing apart.
 * unlockFonts enables the buttons and turns their text white once the unlocking pack is owned.
 */
package com.rallera.share.ui.controls.fonts;

import com.rallera.share.application.OverContext;
import com.rallera.share.events.DocumentEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.resources.OverFontResource;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.controls.Button;

public class SystemFontsPanel extends FontPanel {

    /**
     * Grows by one lineSpacing per system font, matching the constructor's offset.
     */
    private float height;
    private OverContext context;

    public SystemFontsPanel(OverContext context) {
        super(context);
        this.context = context;
        float offset = 0;
        for (OverFontResource font : getContext().getFontManager().getSystemFonts()) {
            Button button = new Button(context);
            button.setUseCache(true);
            button.setPosition(0, offset);
            offset += lineSpacing;
            button.setSize(new Size(width, lineSpacing));

            OverPaint fontPaint = getContext().getGraphicsFactory().createPaint();
            fontPaint.setColor(OverColor.GREY);
            fontPaint.setTextSize(pixelDensity*4);
            fontPaint.setTypeface(font.getTypeface());
            fontPaint.setAntiAlias(true);

            DocumentEvent event = new DocumentEvent(DocumentEvent.EventType.FONT);
            event.setFont(font);

            button.setEvent(event);
            // The button stays disabled until unlockFonts runs, and the grey paint shows the
            // locked state.
            button.setDisabled(true);
            button.setTextOffset(pixelDensity * 2, 0);
            button.setPaint(fontPaint);
            button.setText(font.getName());

            addControl(button);
            height += lineSpacing;
        }
    }

    /**
     * Changes every Button child and skips other children. It relies on each button having the
     * paint set in the constructor.
     */
    public void unlockFonts() {
        for(Control c : getControls()) {
            if(c instanceof Button) {
                ((Button) c).setDisabled(false);
                ((Button) c).getPaint().setColor(OverColor.WHITE);
            }
        }
    }

    @Override
    public Size computeSize() {
        return new Size(width, height);
    }

    @Override
    public void update(final long timeDelta) {
        super.update(timeDelta);
    }

    @Override
    public void draw(OverCanvas canvas) {
        // Fills the background with FontPanel's translucent black paint before the buttons, so the
        // buttons are drawn on top.
        canvas.drawRect(getX(), getY(), computeSize().getWidth(),
                computeSize().getHeight() + getY(), paint);
        super.draw(canvas);
    }

}
