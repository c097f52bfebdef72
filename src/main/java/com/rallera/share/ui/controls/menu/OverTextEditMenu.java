/*
 * Shows a full-width row of text editing buttons in one of two layouts: outside selection mode the
 * row holds select, select all and paste, and in selection mode it holds cut, copy and paste.
 * Button presses arrive through the event bus in onButtonEvent, which posts the matching
 * DocumentEvent. Select and select all also switch to selection mode, which rebuilds the row
 * through doLayout. A screen size change resizes the canvas and rebuilds the row too, and no
 * buttons exist until one of these paths calls doLayout.
 */
package com.rallera.share.ui.controls.menu;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.events.DocumentEvent;
import com.rallera.share.events.ScreenChangeEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverTypeface;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.controls.Panel;
import com.rallera.share.ui.events.ButtonEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import java.util.ResourceBundle;

public class OverTextEditMenu extends Panel {

    private Button cutButton;
    private Button copyButton;
    private Button pasteButton;

    private Button selectButton;
    private Button selectAllButton;

    private boolean selectionMode;

    private float transition;
    private float offset;
    private float buttonHeight;

    private OverPaint buttonPaint;
    private OverPaint buttonFillPaint;
    private OverPaint buttonPressedFillPaint;

    public OverTextEditMenu(OverContext context) {
        super(context);

        // Register for events.
        getContext().getEventBus().register(this);

        setReceiveAllEvents(true);

        pixelDensity = context.getDisplay().getMillimeterToPixelRatio();

        buttonHeight = 8 * pixelDensity;

        OverTypeface font = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT);

        buttonPaint = getGraphicsFactory().createPaint();
        buttonPaint.setTypeface(font);
        buttonPaint.setTextSize(3 * pixelDensity);
        buttonPaint.setColor(OverColor.WHITE);

        buttonFillPaint = getGraphicsFactory().createPaint();
        buttonFillPaint.setColor(OverColor.rgba(0, 0, 0, 255));
        buttonFillPaint.setStyle(OverPaint.Style.FILL);

        buttonPressedFillPaint = getGraphicsFactory().createPaint();
        buttonPressedFillPaint.setColor(OverColor.rgba(128, 128, 128, 255));
        buttonPressedFillPaint.setStyle(OverPaint.Style.FILL);

        setZ(100);
    }


    private Button addStandardButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setCenter(true);
        button.setPaint(buttonPaint);
        button.setFillPaint(buttonFillPaint);
        // Each button takes a third of the canvas width, so three buttons fill the row; on a
        // 900-pixel canvas they sit at x 0, 300 and 600.
        button.setSize(new Size(computeSize().getWidth() / 3, buttonHeight));
        button.setEvent(new ButtonEvent(button));
        button.setPosition(offset, 0);
        button.setUseCache(false);
        button.setPressedFillPaint(buttonPressedFillPaint);
        button.show();

        addControl(button);

        // Advancing by the button's own computed width keeps the next button flush against this
        // one.
        offset += button.computeSize().getWidth();

        return button;
    }

    public void setSelectionMode(boolean selectMode) {
        this.selectionMode = selectMode;
        doLayout();
    }

    @Subscribe
    public void onButtonEvent(ButtonEvent event) {

        // Buttons are matched by identity against the fields doLayout last assigned; a button
        // matching none of them is ignored.
        if (event.getButton() == selectButton) {
            getEventBus().post(new DocumentEvent(DocumentEvent.EventType.EDIT_SELECT));
            // Switching mode rebuilds every button, so select and select all leave the row and cut
            // and copy take their places.
            setSelectionMode(true);
        } else if (event.getButton() == selectAllButton) {
            getEventBus().post(new DocumentEvent(DocumentEvent.EventType.EDIT_SELECT_ALL));
            setSelectionMode(true);
        } else if (event.getButton() == cutButton) {
            getEventBus().post(new DocumentEvent(DocumentEvent.EventType.CUT_SELECTED));
        } else if (event.getButton() == copyButton) {
            getEventBus().post(new DocumentEvent(DocumentEvent.EventType.COPY_SELECTED));
        } else if (event.getButton() == pasteButton) {
            getEventBus().post(new DocumentEvent(DocumentEvent.EventType.PASTE));
        }
    }

    public void doLayout() {
        // The old buttons are removed first so that repeated layouts do not stack rows.
        clearControls();
        offset = 0;

        // Labels come from the context's resource bundle; ResourceBundle.getString throws
        // MissingResourceException when a key is absent.
        ResourceBundle resources = getContext().getLabels();

        if (selectionMode) {
            cutButton = addStandardButton(resources.getString("textEdit.cut"));
            copyButton = addStandardButton(resources.getString("textEdit.copy"));
            pasteButton = addStandardButton(resources.getString("textEdit.paste"));
        } else {
            selectButton = addStandardButton(resources.getString("textEdit.select"));
            selectAllButton = addStandardButton(resources.getString("textEdit.selectAll"));
            pasteButton = addStandardButton(resources.getString("textEdit.paste"));
        }
    }

    @Subscribe
    public void onScreenChanged(ScreenChangeEvent screenEvent) {
        if (screenEvent.getEventType() == ScreenChangeEvent.EventType.SCREEN_SIZE) {
            // The canvas size must be set before doLayout, because button widths are derived from
            // the canvas width.
            setCanvasWidth((int)screenEvent.getSize().getWidth());
            setCanvasHeight((int)screenEvent.getSize().getHeight());
            doLayout();
        }
    }

    @Override
    public Size computeSize() {
        // Height is one button row, 8 millimetres in pixels.
        return new Size(getCanvasWidth(), buttonHeight);
    }

    @Override
    public void update(long timeDelta) {
        super.update(timeDelta);

        transition = ScreenUtils.transition(isHidden(), timeDelta / 300f, transition);
    }

    @Override
    public void draw(OverCanvas canvas) {
        // Nothing is drawn while hidden; when shown, the row is shifted left by (1 - transition)
        // times its width.
        if (!isHidden()) {

            canvas.translate((1-transition) * -computeSize().getWidth(), 0);
            super.draw(canvas);
        }
    }

    public boolean onTouchEvent(OverTouchEvent touchEvent) {

        boolean retValue = false;

        if (!isHidden()) {

            getContext().getLog().debug("EVENT", "TOUCHING TEXT EDIT MENU " + touchEvent.getType());

            // Touches reach the panel's own handling only while the menu is shown; a hidden menu
            // returns false.
            retValue = super.onTouchEvent(touchEvent);
        }

        return retValue;
    }

}
