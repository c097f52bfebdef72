/*
 * A side panel of editing controls that changes the selected document element. The constructor
 * builds every button once and stacks the rows by advancing the shared offset field, and
 * show(DocumentElement) later adds only the rows the element supports and resets the scroll limit.
 * A tap arrives as a ButtonEvent on the event bus and applies one fixed step, while update polls
 * held buttons every frame for time-scaled changes, runs the slide-in and peek animation, and
 * fades the base paints. Touches that the panel's own controls do not consume are passed to the
 * document, so the element can be dragged, scaled or rotated under the menu.
 */
package com.rallera.share.ui.controls.menu;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.events.OverTrackEvent;
import com.rallera.share.events.ScreenChangeEvent;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverTypeface;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.BitmapButton;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.controls.ScrollablePanel;
import com.rallera.share.ui.controls.elements.CharacterSpacingAdjustable;
import com.rallera.share.ui.controls.elements.DocumentElement;
import com.rallera.share.ui.controls.elements.JustificationAdjustable;
import com.rallera.share.ui.controls.elements.LineSpacingAdjustable;
import com.rallera.share.ui.events.ButtonEvent;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import java.io.IOException;
import java.util.ResourceBundle;

/**
 * Menu with editing functions.
 */
public class OverEditMenu extends ScrollablePanel {

    /**
     * Nudge buttons are kept as fields so that update can poll isPressed on them each frame and
     * onButtonEvent can match them by identity.
     */
    private Button nudgeLeft;
    private Button nudgeRight;
    private Button nudgeUp;
    private Button nudgeDown;
    /**
     * onButtonEvent compares these by identity to choose the justification.
     */
    private BitmapButton justifyLeftButton;
    private BitmapButton justifyRightButton;
    private BitmapButton justifyCenterButton;
    /**
     * The y coordinate of the row that uses the active paints; setFadeout compares each button's
     * getY against it with exact float equality, which works because all buttons in a row are
     * placed at the same offset value.
     */
    private float activePosition;
    /**
     * Running y position for the next row. Each add method places its buttons at offset and then
     * adds buttonHeight + gapHeight, so after the constructor it spans all eight rows: with a row
     * step of 96 px that is 768 px.
     */
    private float offset;
    /**
     * Peek animation state: while startPeaking is set, the panel scrolls out by two rows and back
     * once the slide-in is complete; peak is true during the outward phase.
     */
    boolean startPeaking = true;
    boolean peak = true;
    /**
     * animationOffset is the current peek displacement and previousOffset the one already applied,
     * so update scrolls only by their difference each frame.
     */
    float animationOffset = 0;
    float previousOffset = 0;
    /**
     * When true, the next visible update restores the starting scroll position. The hidden branch
     * of update sets it again once the panel has scrolled fully back.
     */
    boolean resetY = true;
    /**
     * Set after a move, scale or rotate gesture has been passed to the document, so the rest of
     * that gesture keeps going to the document until an UP event.
     */
    boolean interactingWithComponent = false;
    /**
     * Slide and peek progress values, stepped each frame by ScreenUtils.transition; update waits
     * for each of them to reach exactly 1.
     */
    private float xTransition;
    private float yTransition;
    private DocumentElement currentElement;
    /**
     * The height from the last SCREEN_SIZE event; show uses it to compute the maximum scroll
     * amount.
     */
    private float canvasHeight;
    /**
     * fadeTransition follows this flag and scales the alpha of the four base paints only; the
     * active paints are never changed, so buttons swapped to them keep their full look.
     */
    private boolean fadeOutActive;
    private float fadeTransition;
    private float width;
    private float buttonHeight;
    private float gapHeight;
    /**
     * Justification icons, loaded once and shared by the three justify buttons.
     */
    private OverBitmap justifyLeft;
    private OverBitmap justifyCenter;
    private OverBitmap justifyRight;
    /**
     * Each base paint has an active twin created with the same settings, so that fading the base
     * paint leaves the active row unaffected.
     */
    private OverPaint buttonFillPaint;
    private OverPaint activeButtonFillPaint;
    private OverPaint buttonPressedFillPaint;
    private OverPaint buttonPaint;
    private OverPaint nudgePaint;
    private OverPaint plusMinusPaint;
    private OverPaint activeNudgePaint;
    private OverPaint activeButtonPaint;
    private OverPaint activePlusMinusPaint;
    /**
     * Maps each base paint to its active twin; the inverse view maps it back. A BiMap needs
     * distinct values, and each active paint here is a separate object.
     */
    private BiMap<OverPaint, OverPaint> activePaintMap;
    /**
     * Arrays from addPlusMinusButton hold minus at index 0, plus at index 1 and the label at index
     * 2; update and onButtonEvent rely on this order.
     */
    private Button[] sizeButton;
    private Button[] rotateButton;
    private Button[] opacityButton;
    private Button cropButton;
    /**
     * nudgeButton holds up, down, left and right in that order; justifyButton holds left, center
     * and right.
     */
    private Button[] nudgeButton;
    private Button[] justifyButton;
    private Button[] lineButton;
    private Button[] characterButton;

    /**
     * Construct an edit menu.
     *
     * @param context The app context.
     */
    public OverEditMenu(OverContext context) throws IOException {
        super(context);
        // Registering lets the @Subscribe handlers below receive ButtonEvents and
        // ScreenChangeEvents.
        getContext().getEventBus().register(this);
        setReceiveAllEvents(true);
        setOnlySwallowContentPanelEvents(true);
        // The millimetre-to-pixel ratio; every size in this class is millimetres multiplied by it.
        this.pixelDensity = context.getDisplay().getMillimeterToPixelRatio();
        // With a ratio of 10 this gives a width of 400 px, buttons 80 px high and gaps of 16 px,
        // so each row steps down 96 px.
        this.width = pixelDensity * 40;
        this.buttonHeight = Math.round(pixelDensity * 8);
        this.gapHeight = Math.round(buttonHeight * 0.2f);
        // Bitmaps and typefaces load from the assets; an IOException goes up to the caller of the
        // constructor.
        justifyLeft = getGraphicsFactory().createBitmap(OverGraphicsFactory.Path.ASSET, "images/justify_left@2x.png");
        justifyCenter = getGraphicsFactory().createBitmap(OverGraphicsFactory.Path.ASSET, "images/justify_center@2x.png");
        justifyRight = getGraphicsFactory().createBitmap(OverGraphicsFactory.Path.ASSET, "images/justify_right@2x.png");
        buttonFillPaint = getGraphicsFactory().createPaint();
        buttonFillPaint.setColor(OverColor.BLACK);
        buttonFillPaint.setAlpha(Theme.ALPHA);
        buttonFillPaint.setStyle(OverPaint.Style.FILL);
        activeButtonFillPaint = getGraphicsFactory().createPaint();
        activeButtonFillPaint.setColor(OverColor.BLACK);
        activeButtonFillPaint.setAlpha(Theme.ALPHA);
        activeButtonFillPaint.setStyle(OverPaint.Style.FILL);
        buttonPressedFillPaint = getGraphicsFactory().createPaint();
        buttonPressedFillPaint.setColor(OverColor.WHITE);
        buttonPressedFillPaint.setAlpha(Theme.ALPHA);
        buttonPressedFillPaint.setStyle(OverPaint.Style.FILL);
        OverTypeface font = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT);
        buttonPaint = getGraphicsFactory().createPaint();
        buttonPaint.setTypeface(font);
        buttonPaint.setTextSize(pixelDensity * 3);
        buttonPaint.setColor(OverColor.WHITE);
        nudgePaint = getGraphicsFactory().createPaint();
        nudgePaint.setTypeface(font);
        nudgePaint.setTextSize(pixelDensity * 6);
        nudgePaint.setColor(OverColor.WHITE);
        OverTypeface plusMinusFont = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, "fonts/nonuser/governor.ttf");
        plusMinusPaint = getGraphicsFactory().createPaint();
        plusMinusPaint.setTypeface(plusMinusFont);
        plusMinusPaint.setTextSize(pixelDensity * 6);
        plusMinusPaint.setColor(OverColor.WHITE);
        activeNudgePaint = getGraphicsFactory().createPaint();
        activeNudgePaint.setTypeface(font);
        activeNudgePaint.setTextSize(pixelDensity * 6);
        activeNudgePaint.setColor(OverColor.WHITE);
        activeButtonPaint = getGraphicsFactory().createPaint();
        activeButtonPaint.setTypeface(font);
        activeButtonPaint.setTextSize(pixelDensity * 3);
        activeButtonPaint.setColor(OverColor.WHITE);
        activePlusMinusPaint = getGraphicsFactory().createPaint();
        activePlusMinusPaint.setTypeface(plusMinusFont);
        activePlusMinusPaint.setTextSize(pixelDensity * 6);
        activePlusMinusPaint.setColor(OverColor.WHITE);
        // These four pairs are the only paints setFadeout will swap. A button whose text paint is
        // not a key or value here keeps its paints.
        activePaintMap = HashBiMap.create();
        activePaintMap.put(buttonPaint, activeButtonPaint);
        activePaintMap.put(buttonFillPaint, activeButtonFillPaint);
        activePaintMap.put(nudgePaint, activeNudgePaint);
        activePaintMap.put(plusMinusPaint, activePlusMinusPaint);
        // The order of these calls sets the vertical order of the rows, because each call reads
        // and then advances offset; reordering them moves the rows.
        ResourceBundle labels = getContext().getLabels();
        sizeButton = addPlusMinusButton(labels.getString("editMenu.size"));
        rotateButton = addPlusMinusButton(labels.getString("editMenu.rotate"));
        opacityButton = addPlusMinusButton(labels.getString("editMenu.opacity"));
        cropButton = addStandardButton(labels.getString("global.crop"));
        nudgeButton = addNudgeButtons();
        justifyButton = addJustificationButtons();
        lineButton = addPlusMinusButton(labels.getString("editMenu.line"));
        characterButton = addPlusMinusButton(labels.getString("editMenu.character"));
    }

    /**
     * Places three BitmapButtons, each a third of the width, across one row at x = 0, w/3 and 2w/3
     * (0, 133.3 and 266.7 for a width of 400), then advances offset once for the whole row.
     */
    private Button[] addJustificationButtons() {
        justifyLeftButton = new BitmapButton(getContext());
        justifyLeftButton.setBitmap(justifyLeft);
        justifyLeftButton.setPaint(buttonPaint);
        justifyLeftButton.setFillPaint(buttonFillPaint);
        justifyLeftButton.setSize(new Size(width / 3, buttonHeight));
        justifyLeftButton.setEvent(new ButtonEvent(justifyLeftButton));
        justifyLeftButton.setPosition(0, offset);
        // The vertical padding is buttonHeight / 6 cut to an int, for example 80 / 6 gives 13.
        justifyLeftButton.setPadding(0, (int)(buttonHeight / 6));
        justifyLeftButton.setPressedFillPaint(buttonPressedFillPaint);
        justifyCenterButton = new BitmapButton(getContext());
        justifyCenterButton.setBitmap(justifyCenter);
        justifyCenterButton.setPaint(buttonPaint);
        justifyCenterButton.setFillPaint(buttonFillPaint);
        justifyCenterButton.setSize(new Size(width / 3, buttonHeight));
        justifyCenterButton.setEvent(new ButtonEvent(justifyCenterButton));
        justifyCenterButton.setPosition(width / 3, offset);
        justifyCenterButton.setPadding(0, (int)(buttonHeight / 6));
        justifyCenterButton.setPressedFillPaint(buttonPressedFillPaint);
        justifyRightButton = new BitmapButton(getContext());
        justifyRightButton.setBitmap(justifyRight);
        justifyRightButton.setPaint(buttonPaint);
        justifyRightButton.setFillPaint(buttonFillPaint);
        justifyRightButton.setSize(new Size(width / 3, buttonHeight));
        justifyRightButton.setEvent(new ButtonEvent(justifyRightButton));
        justifyRightButton.setPosition(width / 3 * 2, offset);
        justifyRightButton.setPadding(0, (int)(buttonHeight / 6));
        justifyRightButton.setPressedFillPaint(buttonPressedFillPaint);
        offset += buttonHeight + gapHeight;
        Button[] buttonArray = {justifyLeftButton, justifyCenterButton, justifyRightButton};
        return buttonArray;
    }

    /**
     * Places four quarter-width buttons in one row at x = 0, w/4, w/2 and 3w/4 in the order up,
     * down, left, right. Long press is enabled so that update can move the element while a button
     * is held.
     */
    private Button[] addNudgeButtons() {
        nudgeUp = new Button(getContext());
        // The text is a Unicode arrow glyph; nudgePaint draws it at twice the label text size.
        nudgeUp.setText("\u2191");
        nudgeUp.setCenter(true);
        nudgeUp.setPaint(nudgePaint);
        nudgeUp.setFillPaint(buttonFillPaint);
        nudgeUp.setSize(new Size(width / 4, buttonHeight));
        nudgeUp.setEvent(new ButtonEvent(nudgeUp));
        nudgeUp.setPosition(0, offset);
        nudgeUp.setUseCache(false);
        nudgeUp.setPressedFillPaint(buttonPressedFillPaint);
        nudgeUp.setLongPress(true);
        nudgeDown = new Button(getContext());
        nudgeDown.setText("\u2193");
        nudgeDown.setCenter(true);
        nudgeDown.setPaint(nudgePaint);
        nudgeDown.setFillPaint(buttonFillPaint);
        nudgeDown.setSize(new Size(width / 4, buttonHeight));
        nudgeDown.setEvent(new ButtonEvent(nudgeDown));
        nudgeDown.setPosition(width / 4, offset);
        nudgeDown.setUseCache(false);
        nudgeDown.setPressedFillPaint(buttonPressedFillPaint);
        nudgeDown.setLongPress(true);
        nudgeLeft = new Button(getContext());
        nudgeLeft.setText("\u2190");
        nudgeLeft.setCenter(true);
        nudgeLeft.setPaint(nudgePaint);
        nudgeLeft.setFillPaint(buttonFillPaint);
        nudgeLeft.setSize(new Size(width / 4, buttonHeight));
        nudgeLeft.setEvent(new ButtonEvent(nudgeLeft));
        nudgeLeft.setPosition(width / 2, offset);
        nudgeLeft.setUseCache(false);
        nudgeLeft.setPressedFillPaint(buttonPressedFillPaint);
        nudgeLeft.setLongPress(true);
        nudgeRight = new Button(getContext());
        nudgeRight.setText("\u2192");
        nudgeRight.setCenter(true);
        nudgeRight.setPaint(nudgePaint);
        nudgeRight.setFillPaint(buttonFillPaint);
        nudgeRight.setSize(new Size(width / 4, buttonHeight));
        nudgeRight.setEvent(new ButtonEvent(nudgeRight));
        nudgeRight.setPosition(width / 2 + width / 4, offset);
        nudgeRight.setUseCache(false);
        nudgeRight.setPressedFillPaint(buttonPressedFillPaint);
        nudgeRight.setLongPress(true);
        offset += buttonHeight + gapHeight;
        Button[] buttonArray = {nudgeUp, nudgeDown, nudgeLeft, nudgeRight};
        return buttonArray;
    }

    /**
     * Builds a single full-width row with one button; the crop row uses it.
     */
    private Button addStandardButton(String label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setCenter(true);
        button.setPaint(buttonPaint);
        button.setFillPaint(buttonFillPaint);
        button.setSize(new Size(width, buttonHeight));
        button.setEvent(new ButtonEvent(button));
        button.setPosition(0, offset);
        button.setUseCache(false);
        button.setPressedFillPaint(buttonPressedFillPaint);
        offset += buttonHeight + gapHeight;
        return button;
    }

    /**
     * Builds a full-width label button with a minus button over its left half and a plus button
     * over its right half. Both halves get Z 100, and the label does not. The text offsets push
     * "-" 2 mm left and "+" 2 mm right. The minus button is one pixel wider than half, so it
     * overlaps the plus button at the seam.
     */
    private Button[] addPlusMinusButton(String label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setCenter(true);
        button.setPaint(buttonPaint);
        button.setFillPaint(buttonFillPaint);
        button.setSize(new Size(width, buttonHeight));
        // The label gets no ButtonEvent; only the two halves are set up to report presses, and
        // onButtonEvent matches only them.
        button.setEvent(null);
        button.setPosition(0, offset);
        button.setUseCache(false);
        Button plusButton = new Button(getContext());
        plusButton.setTextOffset(pixelDensity * 2, 0);
        plusButton.setText("+");
        plusButton.setCenter(true);
        plusButton.setPaint(plusMinusPaint);
        plusButton.setPosition(width / 2, offset);
        plusButton.setSize(new Size(width / 2, buttonHeight));
        plusButton.setEvent(new ButtonEvent(plusButton));
        plusButton.setUseCache(false);
        plusButton.setPressedFillPaint(buttonPressedFillPaint);
        plusButton.setLongPress(true);
        plusButton.setZ(100);
        Button minusButton = new Button(getContext());
        minusButton.setTextOffset(-pixelDensity * 2, 0);
        minusButton.setText("-");
        minusButton.setCenter(true);
        minusButton.setPaint(plusMinusPaint);
        minusButton.setPosition(0, offset);
        minusButton.setSize(new Size((width / 2) + 1, buttonHeight));
        minusButton.setEvent(new ButtonEvent(minusButton));
        minusButton.setUseCache(false);
        minusButton.setPressedFillPaint(buttonPressedFillPaint);
        minusButton.setLongPress(true);
        minusButton.setZ(100);
        offset += buttonHeight + gapHeight;
        // The order minus, plus, label is the index contract used by update and onButtonEvent.
        Button[] buttonArray = {minusButton, plusButton, button};
        return buttonArray;
    }

    /**
     * Scales the step by pixelDensity so that it is in millimetres; with a density of 10, a tap of
     * 0.1 becomes 1 px. It does nothing if the element lacks the capability, and nothing if the
     * element is null, because instanceof is false for null.
     */
    private void character(float adjust) {
        if (currentElement instanceof CharacterSpacingAdjustable) {
            ((CharacterSpacingAdjustable) currentElement).adjustCharacterSpacing(pixelDensity * adjust);
        }
    }

    /**
     * Works like character: the step is in millimetres and it does nothing unless the element
     * supports line spacing.
     */
    private void line(float adjust) {
        if (currentElement instanceof LineSpacingAdjustable) {
            ((LineSpacingAdjustable) currentElement).adjustLineSpacing(pixelDensity * adjust);
        }
    }

    /**
     * There is no capability check because adjustOpacity is on DocumentElement itself; callers
     * make sure currentElement is not null first.
     */
    private void opacity(float adjust) {
        currentElement.adjustOpacity(adjust);
        getContext().getEventBus().post(new OverTrackEvent("Changed opacity value"));
    }

    /**
     * The step is 0.25 mm times scale. Only one direction is used per call, checked in the order
     * left, right, up, down, so holding left and up together moves only left. A tap passes scale
     * 0.5, which at a density of 10 is 1.25 px; a held button in a 16 ms frame passes scale 0.64,
     * which is 1.6 px.
     */
    private void nudge(boolean left, boolean right, boolean up, boolean down, float scale) {
        float nudge = 0.25f * pixelDensity * scale;
        float nudgeX = 0;
        float nudgeY = 0;
        if (left) {
            nudgeX -= nudge;
        } else if (right) {
            nudgeX += nudge;
        } else if (up) {
            nudgeY -= nudge;
        } else if (down) {
            nudgeY += nudge;
        }
        currentElement.move(nudgeX, nudgeY);
        getContext().getEventBus().post(new OverTrackEvent("Nudged layer"));
    }

    /**
     * scale is a multiplier, so 0.99 shrinks the element by 1% and 1.01 grows it by 1%.
     */
    private void size(float scale) {
        currentElement.scale(scale);
        getContext().getEventBus().post(new OverTrackEvent("Changed size value"));
    }

    private void rotate(float rot) {
        currentElement.rotate(rot);
        getContext().getEventBus().post(new OverTrackEvent("Changed rotation value"));
    }

    /**
     * Decides the highlight for a tapped row. If fading is on and a different row is tapped, it
     * only turns fading off and keeps activePosition. Otherwise it makes the tapped row active and
     * turns fading on. Trace: tap the row at y 96 and it becomes active; tap y 192 and fading
     * turns off; tap y 192 again and it becomes the active row.
     */
    private void doFading(float yOffset) {
        if (activePosition != yOffset && fadeOutActive) {
            setFadeout(false);
        } else {
            activePosition = yOffset;
            setFadeout(true);
        }
    }

    /**
     * The swap runs whatever value is passed; the flag only decides, through update, whether the
     * base paints fade. Buttons on the active row move to the active paints, and all other buttons
     * move back through the inverse map.
     */
    private void setFadeout(boolean fadeout) {
        fadeOutActive = fadeout;
        for (Control control: getControls()) {
            if (control instanceof Button) {
                Button button = (Button) control;
                if (button.getY() == activePosition) {
                    if (activePaintMap.containsKey(button.getPaint())) {
                        // The fill paint is swapped only when one is set; the plus and minus
                        // halves are never given a fill paint.
                        if (button.getFillPaint() != null) {
                            button.setFillPaint(activePaintMap.get(button.getFillPaint()));
                        }
                        button.setPaint(activePaintMap.get(button.getPaint()));
                    }
                } else {
                    if (activePaintMap.containsValue(button.getPaint())) {
                        if (button.getFillPaint() != null) {
                            button.setFillPaint(activePaintMap.inverse().get(button.getFillPaint()));
                        }
                        button.setPaint(activePaintMap.inverse().get(button.getPaint()));
                    }
                }
            }
        }
    }

    /**
     * Only SCREEN_SIZE events change the limits. With a height of 1000, offset 768 and a row step
     * of 96, the maximum is 1672 and the minimum is -904. This handler uses the field offset, the
     * full eight-row stack; show later sets the maximum from the rows actually shown.
     */
    @Subscribe
    public void onScreenSizeChange(ScreenChangeEvent event) {
        if (event.getEventType() == ScreenChangeEvent.EventType.SCREEN_SIZE) {
            canvasHeight = event.getSize().getHeight();
            setMaximumScrollAmount(event.getSize().getHeight() + offset - buttonHeight - gapHeight);
            float minimumSize = -event.getSize().getHeight() + buttonHeight + gapHeight;
            // When the stack is taller than the screen, the minimum works out to -height +
            // buttonHeight: with a height of 600 it is -768 + 168 + 80 = -520.
            if (offset > event.getSize().getHeight()) {
                float difference = offset - event.getSize().getHeight();
                minimumSize = -offset + difference + buttonHeight;
            }
            setMinimumScrollAmount(minimumSize);
        }
    }

    @Override
    public void update(long timeDelta) {
        super.update(timeDelta);
        if (!isHidden()) {
            // On the first visible frame after a reset, the scroll restarts and the controls are
            // shifted by the maximum minus one and a half rows. With a maximum of 1672 and 80/16
            // px rows, that is 1672 - 136 = 1536.
            if (resetY) {
                reset();
                adjustControls(Math.round(getMaximumScrollAmount() - (buttonHeight + gapHeight + (buttonHeight * 0.5))));
                resetY = false;
            }
            xTransition = ScreenUtils.transition(isHidden(), (float) timeDelta / 300, xTransition);
            // The peek starts only after the slide-in has fully finished.
            if (xTransition == 1 && startPeaking) {
                yTransition = ScreenUtils.transition(!peak, (float) timeDelta / 300, yTransition);
                // yTransition rises until it reaches 1, which ends the outward phase; with peak
                // false it falls back, and reaching 0 ends the peek.
                if (yTransition == 1) {
                    peak = false;
                }
                if (!peak && yTransition == 0) {
                    startPeaking = false;
                }
                // The full peek is two buttons plus one gap, 176 px at 80/16 px. Only the change
                // since the last frame is applied: moving from 88 to 105.6 scrolls by -17.6.
                animationOffset = (buttonHeight * 2 + gapHeight) * yTransition;
                float animationScrollAmount = - animationOffset + previousOffset;
                // On the way back, a step that would pass this point snaps exactly onto it and
                // ends the peek. With a minimum of -904 and 80 px buttons the stop is 864.
                float stopLocation = -getMinimumScrollAmount() - buttonHeight / 2;
                if (!peak && (getScrollAmount() + animationScrollAmount) > stopLocation) {
                    adjustControls(stopLocation - getScrollAmount());
                    startPeaking = false;
                    yTransition = 0;
                    previousOffset = 0;
                } else {
                    adjustControls(animationScrollAmount);
                    previousOffset = animationOffset;
                }
            }
            // The fill alpha is scaled from Theme.ALPHA rather than 255, so a full fade-in brings
            // the fill back to its themed translucency.
            fadeTransition = ScreenUtils.transition(fadeOutActive, (float) timeDelta / 300, fadeTransition);
            nudgePaint.setAlpha((int) (255 * fadeTransition));
            buttonPaint.setAlpha((int) (255 * fadeTransition));
            buttonFillPaint.setAlpha((int) (Theme.ALPHA * fadeTransition));
            plusMinusPaint.setAlpha((int) (255 * fadeTransition));
            // The time scale is capped at 1 only for sizing, so a 250 ms frame still scales by at
            // most 5%; a 16 ms frame gives a factor of 1.008.
            float timeScale = (float) timeDelta / 100;
            if (timeScale > 1) {
                timeScale = 1;
            }
            // Held-button changes apply only while an element is set. Each pair checks the minus
            // half first, so minus wins if both halves are pressed. Rotation, opacity, line and
            // character rates grow with timeDelta without a cap: a 16 ms frame rotates by 0.8 and
            // changes opacity by 0.016.
            if (currentElement != null) {
                if (nudgeLeft.isPressed() || nudgeRight.isPressed() || nudgeUp.isPressed() || nudgeDown.isPressed()) {
                    nudge(nudgeLeft.isPressed(), nudgeRight.isPressed(), nudgeUp.isPressed(), nudgeDown.isPressed(), timeDelta / 25.0f);
                }
                if (rotateButton[0].isPressed() || rotateButton[1].isPressed()) {
                    rotate(rotateButton[0].isPressed() ? -timeDelta / 20.0f: timeDelta / 20.0f);
                }
                if (sizeButton[0].isPressed() || sizeButton[1].isPressed()) {
                    size(sizeButton[0].isPressed() ? 1 - (timeScale / 20.0f) : 1 + (timeScale / 20.0f));
                }
                if (opacityButton[0].isPressed() || opacityButton[1].isPressed()) {
                    opacity(opacityButton[0].isPressed() ? -timeDelta / 1000.0f: timeDelta / 1000.0f);
                }
                if (lineButton[0].isPressed() || lineButton[1].isPressed()) {
                    line(lineButton[0].isPressed() ? -timeDelta / 9000.0f: timeDelta / 9000.0f);
                }
                if (characterButton[0].isPressed() || characterButton[1].isPressed()) {
                    character(characterButton[0].isPressed() ? -timeDelta / 800.0f : timeDelta / 800.0f);
                }
            }

        } else {
            // Once the panel is hidden and its scroll has returned to -minimum (after rounding),
            // the peek and the scroll reset are set up again for the next show.
            if (Math.round(getScrollAmount()) == Math.round(-getMinimumScrollAmount())) {
                startPeaking = true;
                peak = true;
                animationOffset = 0;
                resetY = true;
            }
        }
    }

    /**
     * Draws nothing while the inherited transition is 0. Otherwise it shifts left by the hidden
     * fraction of the width: at 0.25 and a width of 400 it draws at -300, so the panel slides in
     * from the left edge.
     */
    @Override
    public void draw(OverCanvas canvas) {
        if (transition != 0f) {
            canvas.translate((1 - transition) * -computeSize().getWidth(), 0);
            super.draw(canvas);
        }
    }

    /**
     * The width is fixed at 40 mm; the height comes from the inherited canvas height.
     */
    @Override
    public Size computeSize() {
        return new Size(width, getCanvasHeight());
    }

    /**
     * The no-argument show is left empty, so the menu only appears through show(DocumentElement),
     * which calls super.show() itself.
     */
    @Override
    public void show() {

    }

    /**
     * Handles events while the panel is visible, or when the event targets this panel; it returns
     * false only when neither is true.
     */
    @Override
    public boolean onTouchEvent(OverTouchEvent event) {
        boolean processed = false;
        if (!isHidden() || event.getCurrentControl() == this) {
            getContext().getLog().debug("EVENT", "TOUCHING EVENT MENU " + event.getType().toString());
            // While a document gesture is running, a tap hides the menu, and every other event
            // goes to the document until UP ends the gesture.
            if (interactingWithComponent) {
                if (event.getType() == OverTouchEvent.Type.TAP) {
                    hide();
                    processed = true;
                } else {
                    getContext().getDocument().onTouchEvent(event);
                    if (event.getType() == OverTouchEvent.Type.UP) {
                        interactingWithComponent = false;
                    }
                    processed = true;
                }
            } else {
                // The panel's own controls get the event first. A tap they do not consume hides
                // the menu, and an unconsumed move, scale or rotate starts passing the gesture to
                // the document.
                if (!super.onTouchEvent(event)) {
                    if (event.getType() == OverTouchEvent.Type.TAP) {
                        hide();
                    } else if (event.getType() == OverTouchEvent.Type.MOVE || event.getType() == OverTouchEvent.Type.SCALE || event.getType() == OverTouchEvent.Type.ROTATE) {
                        getContext().getDocument().onTouchEvent(event);
                        interactingWithComponent = true;
                    }
                }
                // A drag of more than 1 mm, measured as |dx| + |dy|, turns fading off. At a
                // density of 10, dx 6 and dy 5 gives 11 > 10.
                if (!interactingWithComponent && event.getType() == OverTouchEvent.Type.MOVE && Math.abs(event.getDistanceX()) + Math.abs(event.getDistanceY()) > pixelDensity * 1) {
                    setFadeout(false);
                }
                processed = true;
            }
        }
        return processed;
    }

    /**
     * doFading runs first for every ButtonEvent received, keyed on the button's y, before any
     * change to the element.
     */
    @Subscribe
    public void onButtonEvent(ButtonEvent event) {
        doFading(event.getButton().getY());
        if (currentElement != null) {
            if (event.getButton() == justifyLeftButton && currentElement instanceof JustificationAdjustable) {
                ((JustificationAdjustable) currentElement).setJustification(JustificationAdjustable.Justification.LEFT);
                getContext().getEventBus().post(new OverTrackEvent("Changed text alignment value"));
            }
            if (event.getButton() == justifyCenterButton && currentElement instanceof JustificationAdjustable) {
                ((JustificationAdjustable) currentElement).setJustification(JustificationAdjustable.Justification.CENTER);
                getContext().getEventBus().post(new OverTrackEvent("Changed text alignment value"));
            }
            if (event.getButton() == justifyRightButton && currentElement instanceof JustificationAdjustable) {
                ((JustificationAdjustable) currentElement).setJustification(JustificationAdjustable.Justification.RIGHT);
                getContext().getEventBus().post(new OverTrackEvent("Changed text alignment value"));
            }
            // A tap nudges by scale 0.5, half of the per-25 ms held rate.
            if (event.getButton() == nudgeLeft || event.getButton() == nudgeRight || event.getButton() == nudgeUp || event.getButton() == nudgeDown) {
                nudge(event.getButton() == nudgeLeft, event.getButton() == nudgeRight, event.getButton() == nudgeUp, event.getButton() == nudgeDown, 0.5f);
            }
            // Tap steps are fixed: size ×0.99 or ×1.01, rotation ±1, opacity ±0.05, line ±0.01 mm
            // and character ±0.1 mm, with minus at index 0.
            if (event.getButton() == sizeButton[0] || event.getButton() == sizeButton[1]) {
                size(event.getButton() == sizeButton[0] ? 0.99F : 1.01F);
            }
            if (event.getButton() == rotateButton[0] || event.getButton() == rotateButton[1]) {
                rotate(event.getButton() == rotateButton[0] ? -1f : 1f);
            }
            if (event.getButton() == opacityButton[0] || event.getButton() == opacityButton[1]) {
                opacity(event.getButton() == opacityButton[0] ? -0.05F : 0.05F);
            }
            if (event.getButton() == lineButton[0] || event.getButton() == lineButton[1]) {
                line(event.getButton() == lineButton[0] ? -0.01F : 0.01F);
            }
            if (event.getButton() == characterButton[0] || event.getButton() == characterButton[1]) {
                character(event.getButton() == characterButton[0] ? -0.1f : 0.1f);
            }
        }
        // Crop is checked outside the element guard and posts a CROP event on getEventBus(), so it
        // fires even when no element is set.
        if (event.getButton() == cropButton) {
            OverComponentEvent componentEvent = new OverComponentEvent(OverComponentEvent.EventType.CROP);
            getEventBus().post(componentEvent);
        }
    }

    /**
     * Show controls for an element.
     *
     * @param currentElement The element.
     */
    public void show(DocumentElement currentElement) {
        // The element is stored before the rows are rebuilt; the polling in update and the tap
        // handling both act on it.
        this.currentElement = currentElement;
        // The buttons keep the positions given in the constructor; clearing and re-adding only
        // chooses which rows are present.
        clearControls();
        // This local offset hides the field. It only measures the rows actually shown: five fixed
        // rows, plus one row for each optional capability the element supports.
        float offset = 0;
        // Size control
        for (Button button : sizeButton) {
            addControl(button);
        }
        // Rotate control
        for (Button button : rotateButton) {
            addControl(button);
        }
        // Opacity control
        for (Button button : opacityButton) {
            addControl(button);
        }
        // Crop control
        addControl(cropButton);
        // Nudge buttons
        for (Button button : nudgeButton) {
            addControl(button);
        }
        // The five fixed rows are size, rotate, opacity, crop and nudge.
        offset += (buttonHeight + gapHeight) * 5;
        // Justification controls
        for (Button button : justifyButton) {
            if (currentElement instanceof JustificationAdjustable) {
                addControl(button);
            }
        }
        if (currentElement instanceof JustificationAdjustable) {
            offset += buttonHeight + gapHeight;
        }
        // Line spacing controls
        for (Button button : lineButton) {
            if (currentElement instanceof LineSpacingAdjustable) {
                addControl(button);
            }
        }
        if (currentElement instanceof LineSpacingAdjustable) {
            offset += buttonHeight + gapHeight;
        }
        // Character spacing controls
        for (Button button : characterButton) {
            if (currentElement instanceof CharacterSpacingAdjustable) {
                addControl(button);
            }
        }
        if (currentElement instanceof CharacterSpacingAdjustable) {
            offset += buttonHeight + gapHeight;
        }
        // With a canvas of 1000 and all eight rows (768), the maximum is 1672; an element with
        // only the five fixed rows (480) gets 1384.
        float maxScrollHeight = canvasHeight + offset - buttonHeight - gapHeight;
        setMaximumScrollAmount(maxScrollHeight);

        // Resetting xTransition restarts the slide. setFadeout(false) clears the fade flag and
        // applies the row paints again before super.show() is called.
        xTransition = 0;
        setFadeout(false);
        super.show();
    }

}
