/*
 * Shows the current artwork's characters as a grid of buttons in a bottom panel, where each button
 * carries a CHARACTER DocumentEvent for its character. setArtwork lays the buttons out three to a
 * row in square blocks a third of the canvas wide, and sets the scroll range to the total row
 * height. Screen-size events from the event bus move the panel to the bottom edge, resize the
 * canvas and rebuild the grid. update advances transition, which draw uses to slide the panel up
 * and fade in its black background.
 */
package com.rallera.share.ui.controls.menu;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.events.DocumentEvent;
import com.rallera.share.events.ScreenChangeEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.resources.store.ArtworkEntry;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.controls.ScrollablePanel;
import com.rallera.share.ui.events.OverTouchEvent;

public class OverArtworkEditor extends ScrollablePanel {

    private ArtworkEntry artwork;

    private float scrollHeight;
    private float transition;
    private OverPaint paint;
    private float height;

    public OverArtworkEditor(OverContext context) {
        super(context);

        setDoubleBuffered(true);

        this.paint = getGraphicsFactory().createPaint();

        pixelDensity = context.getDisplay()
                .getMillimeterToPixelRatio();

        // Fixed panel height of 40 mm in pixels; computeSize pairs it with the full canvas width,
        // and onScreenSizeChange uses it to place the panel at the bottom.
        height = 40 * pixelDensity;
        // Registration is what lets the @Subscribe method below receive ScreenChangeEvent posts.
        getEventBus().register(this);
        setReceiveAllEvents(true);

    }

    @Override
    public Size computeSize() {
        return new Size(getCanvasWidth(), height);
    }

    @Override
    public void update(long timeDelta) {
        super.update(timeDelta);
        // The step is timeDelta / 300, and draw reads transition as a fraction from 0 (gone) to 1
        // (fully shown).
        transition = ScreenUtils.transition(isHidden(), timeDelta / 300f, transition);
    }

    /**
     * Rebuilds every button from scratch, so it is safe to call again after a width change. With a
     * canvas 900 wide, blocks are 300 by 300. The fourth character finds xOffset at 900, so it
     * wraps to x 0, y 300.
     */
    public void setArtwork(ArtworkEntry artwork) {
        this.artwork = artwork;

        clearControls();

        scrollHeight = 0;

        Size blockSize = new Size(getCanvasWidth() / 3, getCanvasWidth() / 3);
        float xOffset = 0;
        float yOffset = 0;

        for (int i = 0; i < artwork.getCharacters().length(); i++) {
            // Each button gets its own paint, with text at half the block height.
            OverPaint buttonPaint = getGraphicsFactory().createPaint();
            buttonPaint.setColor(OverColor.WHITE);
            buttonPaint.setTypeface(artwork.getFontResource().getTypeface());
            buttonPaint.setTextSize(blockSize.getHeight() * 0.5f);

            char c = artwork.getCharacters().charAt(i);
            DocumentEvent event = new DocumentEvent(DocumentEvent.EventType.CHARACTER);
            event.setCharacter(c + "");
            Button button = new Button(getContext());
            button.setText(c + "");
            button.setPaint(buttonPaint);
            button.setFitText(true);
            button.setUseCache(true);
            button.setParentIsDoubleBuffered(true);
            button.setCenter(true);
            button.setEvent(event);

            // The wrap check runs before placing, so a row holds exactly three blocks before the
            // next one starts.
            if (xOffset >= getCanvasWidth()) {
                xOffset = 0;
                yOffset += blockSize.getHeight();
                scrollHeight += getCanvasWidth() / 3;
            }

            button.setPosition(xOffset, yOffset);
            button.setSize(blockSize);
            xOffset += blockSize.getWidth();

            addControl(button);
        }

        // Counts the last, unfinished row, so seven characters give three rows (900 for a 900-wide
        // canvas). An empty character string still reserves one row.
        scrollHeight += getCanvasWidth() / 3;
        setMaximumScrollAmount(scrollHeight);
    }

    @Subscribe
    public void onScreenSizeChange(ScreenChangeEvent event) {
        if (event.getEventType() == ScreenChangeEvent.EventType.SCREEN_SIZE) {
            setPosition(0, event.getSize().getHeight() - height);
            setCanvasWidth((int) event.getSize().getWidth());
            setCanvasHeight((int) event.getSize().getHeight());

            // reload the editor layout for the new width
            if (artwork != null) {
                setArtwork(artwork);
            }
        }
    }

    public boolean onTouchEvent(OverTouchEvent event) {
        // A hidden panel rejects touches unless the event already targets this panel.
        if (isHidden() && event.getCurrentControl() != this) {
            return false;
        }

        getContext().getLog().debug("EVENT", "TOUCHING ARTWORK EDITOR " + event.getType().toString());
        return super.onTouchEvent(event);
    }

    @Override
    public void draw(OverCanvas canvas) {
        if (isHidden()) {
            return;
        }

        if (transition == 0) {
            return;
        }

        canvas.translate(getX(), getY());
        // Slides down by the hidden fraction of the height. At transition 0.5 and height 400, the
        // panel sits 200 px lower and the background alpha is 127.
        canvas.translate(0, (1 - transition) * computeSize().getHeight());

        paint.setColor(OverColor.BLACK);
        paint.setAlpha((int) (transition * 255));
        canvas.drawRect(0, 0, computeSize().getWidth(), computeSize().getHeight(), paint);

        // Only the position translate is undone, so the slide offset also applies to the child
        // buttons drawn by super.draw.
        canvas.translate(-getX(), -getY());

        super.draw(canvas);

    }

    public void show() {
        reset();
    }

}
