/*
 * Shows spelling suggestions as a vertical column of buttons that slides in from the left edge. A
 * caller sets the replacement range with setReplaceStart and setReplaceEnd, then passes the words
 * to setSuggestions, which rebuilds the column with one button per word. Each button carries a
 * SpellingEvent holding its word and that range. update advances the slide transition, draw shifts
 * the panel by it, and a tap passed to onTouchEvent hides the menu.
 */
package com.rallera.share.ui.controls.menu;

import com.rallera.share.application.OverContext;
import com.rallera.share.events.SpellingEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverTypeface;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.controls.ScrollablePanel;
import com.rallera.share.ui.events.OverTouchEvent;

import java.util.List;

public class OverSpellingMenu extends ScrollablePanel {

    /**
     * Fixed panel and button width, 30 millimetres in pixels; at 10 pixels per millimetre this is
     * 300.
     */
    private float width;
    private float buttonHeight;
    /**
     * Y position for the next button; setSuggestions resets it to zero and each added button moves
     * it down by one buttonHeight.
     */
    private float offset;
    private float transition;
    private int replaceStart;
    /**
     * The range is copied into each SpellingEvent when its button is built, so it must be set
     * before setSuggestions; changing it later leaves existing buttons unchanged.
     */
    private int replaceEnd;

    private OverPaint buttonPaint;
    private OverPaint buttonFillPaint;
    private OverPaint buttonPressedFillPaint;

    public OverSpellingMenu(OverContext context) {
        super(context);
        pixelDensity = context.getDisplay().getMillimeterToPixelRatio();
        width = 30 * pixelDensity;
        buttonHeight = 8 * pixelDensity;

        OverTypeface font = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT);

        buttonFillPaint = getGraphicsFactory().createPaint();
        buttonFillPaint.setColor(OverColor.rgba(0, 0, 0, 128));
        buttonFillPaint.setStyle(OverPaint.Style.FILL);

        buttonPaint = getGraphicsFactory().createPaint();
        buttonPaint.setTypeface(font);
        buttonPaint.setTextSize(3 * pixelDensity);
        buttonPaint.setColor(OverColor.WHITE);

        buttonPressedFillPaint = getGraphicsFactory().createPaint();
        buttonPressedFillPaint.setColor(OverColor.rgba(255, 255, 255, 128));
        buttonPressedFillPaint.setStyle(OverPaint.Style.FILL);

    }

    public void setSuggestions(List<String> words) {
        clearControls();
        offset = 0;

        // An empty list leaves the menu with no buttons. Three words with 80-pixel buttons land at
        // y 0, 80 and 160.
        for (String word: words) {
            addStandardButton(word);
        }
    }

    private Button addStandardButton(String text) {
        Button button = new Button(getContext());
        button.setTextOffset(2 * pixelDensity, 0);
        button.setText(text);
        button.setPaint(buttonPaint);
        button.setFillPaint(buttonFillPaint);
        button.setSize(new Size(width, buttonHeight));
        button.setEvent(new SpellingEvent(text, getReplaceStart(), getReplaceEnd()));
        button.setPosition(0, offset);
        button.setUseCache(false);
        button.setPressedFillPaint(buttonPressedFillPaint);
        button.show();

        addControl(button);

        offset += buttonHeight;

        return button;
    }

    @Override
    public Size computeSize() {
        Size size = new Size(width, getCanvasHeight());
        return size;
    }

    @Override
    public void update(long timeDelta) {
        super.update(timeDelta);

        // The step passed in is timeDelta over 300, so a 16 ms frame gives about 0.053.
        transition = ScreenUtils.transition(isHidden(), timeDelta / 300f, transition);
    }

    @Override
    public void draw(OverCanvas canvas) {
        // Shifts the whole panel left by (1 - transition) times its width: at 0 it is offset by
        // its full width, at 1 it is not offset.
        canvas.translate((1-transition) * -computeSize().getWidth(), 0);
        super.draw(canvas);
    }

    public boolean onTouchEvent(OverTouchEvent touchEvent) {

        boolean retValue = false;

        if (!isHidden()) {

            getContext().getLog().debug("EVENT", "TOUCHING SPELLING MENU " + touchEvent.getType());

            super.onTouchEvent(touchEvent);

            // A tap is forwarded a second time with its type rewritten to UP, and then the menu
            // hides; the rewrite changes the caller's event object too.
            if (touchEvent.getType() == OverTouchEvent.Type.TAP) {
                touchEvent.setType(OverTouchEvent.Type.UP);
                super.onTouchEvent(touchEvent);

                hide();
            }

            // True for every type but UP. A TAP reaches here as UP and so returns false, while a
            // DOWN on a visible menu returns true; a hidden menu always returns false.
            if (touchEvent.getType() != OverTouchEvent.Type.UP)
                retValue = true;
        }

        return retValue;

    }

    public int getReplaceStart() {
        return replaceStart;
    }

    public void setReplaceStart(int replaceStart) {
        this.replaceStart = replaceStart;
    }

    public int getReplaceEnd() {
        return replaceEnd;
    }

    public void setReplaceEnd(int replaceEnd) {
        this.replaceEnd = replaceEnd;
    }
}
